/*
 * Runs the SDK once from start to finish. A local BackendStub is started and its URL is handed
 * over through the eltenix.backend.host system property, then the framework is initialized with a
 * remote config listener, an activity is brought up and a few events are tracked. drain waits for
 * the queued work after tracking, and again after applying the config and flushing the buffer. The
 * property is cleared and the stub stopped at the end, so later tests do not reach a stopped
 * server.
 */
package example

import android.app.Activity
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.AnalyticsFramework
import sdk.drain
import stubs.backend.BackendStub
import java.util.Collections

/**
 * The SDK as an app uses it, with Robolectric as the host and the backend stand-in as the backend:
 * `mvn -B test -Dtest=ExampleApp`. It prints what the remote config listener heard, the config the
 * A/B test gave, and the reports the backend received.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    /**
     * Synchronized so the listener can add to it from whatever thread calls it.
     */
    private val heard: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { heard += "received: $result" }
        override fun onPrepareToChange() { heard += "prepare to change" }
        override fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception?) {
            heard += "changed: $result" + (error?.let { " (${it.message})" } ?: "")
        }
    }

    @Test
    fun run() {
        val backend = BackendStub().start()
        // Set before initialize so the SDK's requests go to the stub.
        System.setProperty("eltenix.backend.host", backend.url)

        AnalyticsFramework.initialize(RuntimeEnvironment.getApplication(), "example-app", listener)
        Robolectric.buildActivity(Activity::class.java).setup()
        val analytics = AnalyticsFramework.facade
        analytics.setUserId("player-1")
        analytics.levelUp(2, mapOf("gold" to 100L))
        analytics.trackVirtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 30))
        analytics.socialNetworkConnect(DTDSocialNetwork("vk"))
        drain()
        // The config is applied only after the first drain, once the queued tracking and backend
        // requests have run.
        AnalyticsFramework.abTestManager.applyConfig()
        analytics.sendBufferedEvents()
        drain()

        println("Remote config listener heard: $heard")
        println("getConfig(): ${AnalyticsFramework.abTestManager.getConfig()}")
        println("The backend received ${backend.reports.size} report(s):")
        // A report without a user id is labeled by its device id.
        backend.reports.forEach { println("  from ${it.userId ?: it.deviceId}: ${it.body}") }
        backend.stop()
        System.clearProperty("eltenix.backend.host")
    }
}
