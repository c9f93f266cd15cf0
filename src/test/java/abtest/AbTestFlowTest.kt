package abtest

import android.app.Activity
import app.experiment.Comparison
import app.experiment.ConditionType
import app.experiment.ExperimentCondition
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.queue.QueueManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdk.AnalyticsFramework
import stubs.backend.BackendStub
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AbTestFlowTest {
    private val stub = BackendStub()
    private val facade = AnalyticsFramework.facade
    private val abTests = AnalyticsFramework.abTestManager
    private val heard: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { heard += "received $result" }
        override fun onPrepareToChange() { heard += "prepare" }
        override fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception?) {
            heard += "changed $result" + (error?.let { ": ${it.message}" } ?: "")
        }
    }
    private val colors = JSONArray().put(JSONObject().put("key", "color").put("values", JSONObject().put("A", "red").put("B", "red")))

    @Before fun setUp() {
        System.setProperty("eltenix.backend.host", stub.start().url)
        stub.experiments = experimentOnLevelAbove3(colors)
    }

    @After fun tearDown() {
        stub.stop()
        System.clearProperty("eltenix.backend.host")
    }

    private fun experimentOnLevelAbove3(parameters: JSONArray) = JSONArray().put(
        JSONObject().put("id", 7).put("active", true).put("parameters", parameters).put("conditions", JSONArray()
            .put(ExperimentCondition("lu", listOf("level"), ConditionType.NUMBER, Comparison(">", "3")).toJson()))
    )

    private fun start(activationHoldUpTime: Double = 2.0) {
        AnalyticsFramework.initialize(RuntimeEnvironment.getApplication(), "app-1", listener, 0.0, activationHoldUpTime)
        drain()
    }

    private fun drain() = repeat(3) {
        val latch = CountDownLatch(1)
        QueueManager.runIncoming { latch.countDown() }
        assertTrue(latch.await(10, TimeUnit.SECONDS))
    }

    private fun levelUp(level: Int) {
        facade.levelUp(level, emptyMap())
        drain()
    }

    private fun reportedExperiment() = JSONObject(stub.reports.last().body).optJSONObject("experiment")?.getLong("id")

    @Test fun remoteConfigIsReceived() {
        start()
        assertEquals(listOf("received Success"), heard)
    }

    @Test fun eventMeetingTheConditionsBringsTheGroupValues() {
        start()
        levelUp(2)
        assertEquals(listOf("received Success"), heard)
        levelUp(5)
        assertEquals(listOf("received Success", "prepare", "changed Success"), heard)
        assertEquals(mapOf("color" to "red"), abTests.getConfig())
    }

    @Test fun applyConfigMarksTheReportsAndResetConfigEndsIt() {
        start()
        levelUp(5)
        abTests.applyConfig()
        drain()
        assertEquals(7L, reportedExperiment())
        abTests.resetConfig()
        levelUp(6)
        facade.sendBufferedEvents()
        drain()
        assertEquals(null, reportedExperiment())
        assertEquals(emptyMap<String, Any>(), abTests.getConfig())
    }

    @Test fun offerRefusedByTheBackend() {
        stub.experiments = experimentOnLevelAbove3(JSONArray())
        start()
        levelUp(5)
        assertEquals("changed Failure: [A/B-Test Module] Server refused to conduct the experiment", heard.last())
        levelUp(6)
        assertEquals(3, heard.size)
    }

    @Test fun offerNotReceivedWithinTheHoldUpTimeIsNotMadeAgain() {
        stub.offerReady = false
        start(activationHoldUpTime = 0.2)
        levelUp(5)
        Thread.sleep(1500)
        drain()
        assertEquals("changed Failure: [A/B-Test Module] Offer from eltenix not received within the allotted 0.2 seconds", heard.last())
        stub.offerReady = true
        levelUp(6)
        assertEquals(listOf("received Success", "prepare"), heard.take(2))
        assertEquals(3, heard.size)
        assertEquals(emptyMap<String, Any>(), abTests.getConfig())
    }

    @Test fun userSwitchLeavesAndRestoresTheGroup() {
        start()
        facade.setUserId("alice")
        levelUp(5)
        abTests.applyConfig()
        drain()
        heard.clear()
        facade.setUserId("bob")
        drain()
        assertEquals(listOf("prepare", "changed Success", "received Success"), heard)
        assertEquals(emptyMap<String, Any>(), abTests.getConfig())
        facade.setUserId("alice")
        drain()
        assertEquals(mapOf("color" to "red"), abTests.getConfig())
    }

    @Test fun failedConfigRequest() {
        stub.stop()
        start()
        assertTrue(heard.single().startsWith("changed Failure: [A/B-Test Module] Remote config is not received"))
    }

    @Test fun backgroundEndsThePendingOfferAndForegroundWatchesEventsAgain() {
        stub.offerReady = false
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        levelUp(5)
        activity.pause().stop()
        drain()
        assertEquals("changed Failure: [A/B-Test Module] Offer refused, because application enter background", heard.last())
        assertEquals(null, facade.core!!.eventController.eventProvider)
        activity.start()
        drain()
        assertTrue(facade.core!!.eventController.eventProvider != null)
    }
}
