/*
 * Exercises InstallReferrerManager against a Play Store service registered through Robolectric's
 * package manager and bind-service shadows. connect binds, and idling the main looper lets the
 * bind finish and the listener record whether it succeeded. fetchReferrerParams then returns what
 * the supplied parser made of the URL-decoded referrer. Params are empty before connecting, after
 * disconnect, when the referrer cannot be decoded and when no store is installed.
 */
package com.eltenix.core.logic.referrer

import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import com.eltenix.core.data.consts.ReferralProperty
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InstallReferrerManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds every raw referrer the parser lambda is given, so a test can tell whether parsing ran
     * at all.
     */
    private val parsed = mutableListOf<String>()
    private val connections = mutableListOf<Boolean>()
    private val listener = object : InstallReferrerListener {
        override fun onInstallReferrerServiceDisconnected() {}
        override fun onConnectionFinished(start: Boolean) { connections.add(start) }
    }
    /**
     * Takes the text between utm_source= and the next &, so utm_source=store&utm_campaign=spring
     * maps Source to store.
     */
    private val manager = InstallReferrerManager(app) { referrer ->
        parsed.add(referrer)
        hashMapOf(ReferralProperty.Source to referrer.substringAfter("utm_source=").substringBefore('&'))
    }

    private fun connect() {
        manager.connect(listener)
        // The bind result is delivered on the main looper, which has to be idled before the
        // listener or the params can be checked.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The Play Store, as a host on this device, answering the referrer request through its bound service. */
    private fun installPlayStore(referrer: String = "utm_source%3Dstore%26utm_campaign%3Dspring") {
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        val packages = shadowOf(app.packageManager)
        @Suppress("DEPRECATION")
        packages.installPackage(PackageInfo().apply { packageName = store.packageName; versionCode = 80837300 })
        packages.addServiceIfNotPresent(store)
        packages.addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        // The bound service hands back the referrer still URL-encoded, and the manager decodes it
        // before parsing.
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply {
                putString("install_referrer", referrer)
            }
        })
    }

    @Test
    fun connectedManagerHandsTheDecodedReferrerToTheParser() {
        installPlayStore()
        assertTrue(manager.fetchReferrerParams().isEmpty())
        connect()
        assertEquals(listOf(true), connections)
        assertEquals(mapOf(ReferralProperty.Source to "store"), manager.fetchReferrerParams())
        assertEquals(listOf("utm_source=store&utm_campaign=spring"), parsed)
        // Reconnecting after disconnect succeeds and gives the listener its second call.
        manager.disconnect()
        assertTrue(manager.fetchReferrerParams().isEmpty())
        connect()
        assertEquals(2, connections.size)
    }

    @Test
    fun aMalformedReferrerGivesNoParams() {
        // The trailing %2 is an incomplete escape, so decoding fails and no params come back.
        installPlayStore("utm_source%3Dstore%2")
        connect()
        assertTrue(manager.fetchReferrerParams().isEmpty())
    }

    @Test
    fun withoutThePlayStoreTheConnectionFailsAndNothingIsFetched() {
        connect()
        assertEquals(listOf(false), connections)
        assertTrue(manager.fetchReferrerParams().isEmpty())
        assertTrue(parsed.isEmpty())
    }
}
