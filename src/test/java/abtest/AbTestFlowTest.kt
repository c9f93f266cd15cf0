/*
 * Runs the A/B test flow end to end against a BackendStub. Each test points the SDK at the stub's
 * url through a system property and starts it with initialize. It then drives level-up events and
 * user switches through the facade, calling drain() after each step that queues work. Finally it
 * checks three things: the listener calls recorded in order, the config held by abTestManager, and
 * the experiment id on the newest report. The default experiment, id 7, joins on a level-up event
 * whose level is above 3.
 */
package abtest

import android.app.Activity
import app.experiment.Comparison
import app.experiment.ConditionType
import app.experiment.ExperimentCondition
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.sun.net.httpserver.HttpServer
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
import sdk.drain
import stubs.backend.BackendStub
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AbTestFlowTest {
    private val stub = BackendStub()
    private val facade = AnalyticsFramework.facade
    private val abTests = AnalyticsFramework.abTestManager
    /**
     * Keeps each listener call as text in call order: "received X", "prepare" or "changed X:
     * message". The list is synchronized so that a thread other than the test's can add to it.
     */
    private val heard: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val listener = object : DTDRemoteConfigListener {
        override fun onReceived(result: DTDRemoteConfigReceiveResult) { heard += "received $result" }
        override fun onPrepareToChange() { heard += "prepare" }
        override fun onChanged(result: DTDRemoteConfigChangeResult, error: Exception?) {
            heard += "changed $result" + (error?.let { ": ${it.message}" } ?: "")
        }
    }
    /**
     * Groups A and B both give color "red", so whichever group is assigned, the applied config is
     * color=red.
     */
    private val colors = JSONArray().put(JSONObject().put("key", "color").put("values", JSONObject().put("A", "red").put("B", "red")))

    @Before fun setUp() {
        // Each test gets a fresh stub server, and its url takes the place of the backend host for
        // the SDK.
        System.setProperty("eltenix.backend.host", stub.start().url)
        stub.experiments = experimentOnLevelAbove3(colors)
    }

    @After fun tearDown() {
        stub.stop()
        System.clearProperty("eltenix.backend.host")
    }

    /**
     * Experiment 7 is the only one, and it joins on a level-up event with a level above 3.
     */
    private fun experimentOnLevelAbove3(parameters: JSONArray) = JSONArray().put(experimentOnLevelAbove(7, 3, parameters))

    /**
     * Builds an active experiment whose only condition needs a "lu" event with a numeric "level"
     * field greater than the given level.
     */
    private fun experimentOnLevelAbove(id: Long, level: Int, parameters: JSONArray) =
        JSONObject().put("id", id).put("active", true).put("parameters", parameters).put("conditions", JSONArray()
            .put(ExperimentCondition("lu", listOf("level"), ConditionType.NUMBER, Comparison(">", "$level")).toJson()))

    /**
     * The config hold-up is 0, meaning no limit, and the activation hold-up defaults to 2 seconds
     * instead of initialize's 10.
     */
    private fun start(activationHoldUpTime: Double = 2.0) {
        AnalyticsFramework.initialize(RuntimeEnvironment.getApplication(), "app-1", listener, 0.0, activationHoldUpTime)
        drain()
    }

    private fun levelUp(level: Int) {
        facade.levelUp(level, emptyMap())
        drain()
    }

    /**
     * Returns the experiment id on the newest report the stub received, or null when that report
     * has no "experiment" object.
     */
    private fun reportedExperiment() = JSONObject(stub.reports.last().body).optJSONObject("experiment")?.getLong("id")

    @Test fun remoteConfigIsReceived() {
        start()
        // With no events sent yet, the listener hears only the receive result.
        assertEquals(listOf("received Success"), heard)
    }

    @Test fun eventMeetingTheConditionsBringsTheGroupValues() {
        // Adds a "di" condition of country == US, so both the audience and the event conditions
        // must hold; the test expects the country condition to hold on this device.
        stub.experiments.getJSONObject(0).getJSONArray("conditions")
            .put(ExperimentCondition("di", listOf("country"), ConditionType.STRING, Comparison("==", "US")).toJson())
        start()
        // Level 2 is not above 3, so no offer is made and the listener hears nothing new.
        levelUp(2)
        assertEquals(listOf("received Success"), heard)
        // Level 5 meets both conditions: the offer is made and accepted, so the listener hears
        // prepare and then changed Success.
        levelUp(5)
        assertEquals(listOf("received Success", "prepare", "changed Success"), heard)
        assertEquals(mapOf("color" to "red"), abTests.getConfig())
    }

    @Test fun applyConfigMarksTheReportsAndResetConfigEndsIt() {
        // Experiment 8 needs a level above 6, so at level 5 only experiment 7 is offered and
        // applied.
        stub.experiments.put(experimentOnLevelAbove(8, 6, colors))
        start()
        levelUp(5)
        abTests.applyConfig()
        drain()
        assertEquals(7L, reportedExperiment())
        // After the reset, the level 6 report carries no marker and the config is empty. Level 6
        // is not above 6, so experiment 8 has not joined yet.
        abTests.resetConfig()
        levelUp(6)
        facade.sendBufferedEvents()
        drain()
        assertEquals(null, reportedExperiment())
        assertEquals(emptyMap<String, Any>(), abTests.getConfig())
        // Level 7 clears experiment 8's condition, so the offer applied after the reset is 8
        // rather than the reset 7.
        levelUp(7)
        abTests.applyConfig()
        drain()
        assertEquals("after a reset the next offer applies", 8L, reportedExperiment())
    }

    @Test fun offerRefusedByTheBackend() {
        // With empty parameters the stub refuses the offer, and the listener hears a change
        // failure.
        stub.experiments = experimentOnLevelAbove3(JSONArray())
        start()
        levelUp(5)
        assertEquals("changed Failure: [A/B-Test Module] Server refused to conduct the experiment", heard.last())
        // A refused experiment is not offered again: level 6 adds no call, so the list stays at
        // received, prepare and the failure.
        levelUp(6)
        assertEquals(3, heard.size)
    }

    @Test fun offerNotReceivedWithinTheHoldUpTimeIsNotMadeAgain() {
        // The stub holds back the offer. The 1.5 second sleep outlasts the 0.2 second activation
        // hold-up, so the offer ends in a failure.
        stub.offerReady = false
        start(activationHoldUpTime = 0.2)
        levelUp(5)
        Thread.sleep(1500)
        drain()
        assertEquals("changed Failure: [A/B-Test Module] Offer from eltenix not received within the allotted 0.2 seconds", heard.last())
        // Even with the offer ready again, the timed-out experiment is not offered a second time:
        // the list stays at three entries and the config stays empty.
        stub.offerReady = true
        levelUp(6)
        assertEquals(listOf("received Success", "prepare"), heard.take(2))
        assertEquals(3, heard.size)
        assertEquals(emptyMap<String, Any>(), abTests.getConfig())
    }

    /**
     * Alice joins experiment 7 and applies it. Switching to bob leaves the group (prepare, changed
     * Success) and then receives the remote config again. Switching back to alice restores
     * color=red without any new event.
     */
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

    /**
     * Bob's level 6 event must lead to an offer after the two switches, which shows the controller
     * now watches the new user's events.
     */
    @Test fun afterAUserSwitchTheNewUsersEventsAreMatched() {
        start()
        Robolectric.buildActivity(Activity::class.java).setup()
        facade.setUserId("alice")
        facade.setUserId("bob")
        drain()
        levelUp(6)
        assertEquals(listOf("prepare", "changed Success"), heard.takeLast(2))
    }

    /**
     * The one-second sleep outlasts the 0.5 second activation hold-up before the next event. By
     * then the experiment restored for alice is expected to be reset, leaving the config empty and
     * reports unmarked.
     */
    @Test fun reportsLoseTheMarkerOnceTheRestoredExperimentIsReset() {
        start(activationHoldUpTime = 0.5)
        facade.setUserId("alice")
        levelUp(5)
        abTests.applyConfig()
        facade.setUserId("bob")
        facade.setUserId("alice")
        drain()
        Thread.sleep(1000)
        levelUp(2)
        facade.sendBufferedEvents()
        drain()
        assertEquals(emptyMap<String, Any>(), abTests.getConfig())
        assertEquals(null, reportedExperiment())
    }

    @Test fun anExperimentTheBackendEndedLeavesTheRunningSession() {
        start()
        levelUp(5)
        abTests.applyConfig()
        // The second start sees no experiments and project version 2. The test expects experiment
        // 7 to leave the running session, so its values go and reports lose the marker.
        stub.experiments = JSONArray()
        stub.projectVersion = 2
        start()
        levelUp(2)
        facade.sendBufferedEvents()
        drain()
        assertEquals("an ended experiment's values go", emptyMap<String, Any>(), abTests.getConfig())
        assertEquals(null, reportedExperiment())
    }

    @Test fun configHoldUpTimeLimitsASlowConfig() {
        // This server answers the /experiments path only after 2 seconds, and every other path
        // with 404. So the config fetch fails, and the remote config misses the 0.5 second config
        // hold-up.
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        slow.createContext("/") { exchange ->
            val late = exchange.requestURI.path.endsWith("/experiments")
            if (late) Thread.sleep(2000)
            val body = JSONObject().put("timestamp", 1).put("experiments", stub.experiments).toString().toByteArray()
            exchange.sendResponseHeaders(if (late) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        slow.start()
        System.setProperty("eltenix.backend.host", "http://127.0.0.1:${slow.address.port}")
        AnalyticsFramework.initialize(RuntimeEnvironment.getApplication(), "app-1", listener, 0.5, 2.0)
        // After 1.2 seconds the 0.5 second limit has passed and a receive failure has been heard.
        // Once the queue is drained, the late answer adds nothing.
        Thread.sleep(1200)
        assertEquals(listOf("received Failure"), heard)
        drain()
        assertEquals("the late answer is no success", listOf("received Failure"), heard)
        slow.stop(0)
    }

    @Test fun failedConfigRequest() {
        // With the stub stopped, the remote config request fails, and the listener's only call is
        // a change failure.
        stub.stop()
        start()
        assertTrue(heard.single().startsWith("changed Failure: [A/B-Test Module] Remote config is not received"))
    }

    @Test fun backgroundEndsThePendingOfferAndForegroundWatchesEventsAgain() {
        // The offer is held back so it is still pending when the activity goes to the background.
        // Going to the background ends the offer and clears the event provider, and starting the
        // activity again sets a new one.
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
