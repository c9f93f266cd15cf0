/*
 * Checks the values DeviceInfoProvider reads through AppRepository under Robolectric. These are
 * the app version and install data set on the shadow package manager, the wifi address and time
 * zone offset, the screen resolution under a fixed device qualifier, and the advertising id result
 * on and off the main thread.
 */
package app.device

import android.Manifest
import android.content.Context
import android.net.wifi.WifiManager
import com.eltenix.analytics.internal.platform.AdvertisingIdResult
import di.AppRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.TimeZone
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class DeviceInfoProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The default zone is saved so the offset test can change it; restoreZone puts it back after
     * each test.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun provider() = DeviceInfoProvider(AppRepository(app))

    @Test
    fun readsApplicationData() {
        val pm = shadowOf(app.packageManager)
        pm.getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.4.1"
            firstInstallTime = 1_700_000_000_000L
        }
        pm.setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")

        val data = provider().applicationData.value
        assertEquals("2.4.1", data.appVersion)
        assertEquals(app.packageName, data.packageName)
        assertEquals(1_700_000_000_000L, data.installTime)
        assertEquals("com.android.vending", data.installer)
    }

    @Test
    fun wifiAddressNeedsThePermissionAndOffsetIsInSeconds() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"))
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi.connectionInfo).setMacAddress("02:11:22:33:44:55")

        // Without ACCESS_WIFI_STATE granted, the MAC address is an empty string. GMT+03:00 gives 3
        // × 3600 = 10800 seconds.
        val without = provider().deviceConstants
        assertEquals("", without.macAddress)
        assertEquals(10800, without.timeZoneOffset)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE)
        assertEquals("02:11:22:33:44:55", provider().deviceConstants.macAddress)
    }

    /**
     * 360x800dp at xxhdpi (480 dpi, 3 pixels per dp) gives 1080x2400 pixels, and the resolution
     * string puts the larger side, 2400, first.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp-port-xxhdpi")
    fun resolutionPutsTheLargerSideFirst() {
        val resolution = provider().deviceResolution
        assertEquals("2400x1080", resolution.resolution)
        assertEquals(480, resolution.dpi)
        // sqrt((2400 / 480)^2 + (1080 / 480)^2) = 5.4829...
        assertEquals(5.48, resolution.screenInches, 0.0)
    }

    @Test
    fun advertisingIdOnTheMainThreadAndOffIt() {
        assertEquals(AdvertisingIdResult.CalledOnMainThread, provider().advertisingId.value)

        // Off the main thread the real client looks for Google Play, which this device lacks.
        var result: AdvertisingIdResult? = null
        thread { result = provider().advertisingId.value }.join()
        assertEquals(AdvertisingIdResult.GooglePlayNotInstalled, result)
    }
}
