/*
 * Drives the SDK through its AnalyticsFacade against a local BackendStub and checks the reports
 * the stub receives. Before each test the stub starts with an empty experiment list and its URL
 * goes into the eltenix.backend.host property. start sets the config the stub will answer with,
 * initializes the framework and drains the queues. Getters reply through callbacks, which answer
 * collects after a drain, and sendAndRead flushes the buffer and returns every event from every
 * report so far.
 */
package sdk

import android.app.Activity
import app.analytics.bridge.AnalyticsCore
import app.analytics.bridge.AnalyticsFacade
import app.analytics.bridge.ConfigReceiver
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.storage.ModelRepository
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
import org.robolectric.shadows.ShadowLog
import purchase.events.RestoreMark
import stubs.backend.BackendStub
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class AnalyticsFrameworkTest {
    private val stub = BackendStub()
    private val app = RuntimeEnvironment.getApplication()
    private val facade = AnalyticsFramework.facade
    private val core: AnalyticsCore get() = facade.core!!

    @Before fun setUp() {
        stub.experiments = org.json.JSONArray() // no experiment is offered, so no offer holds the reports back
        System.setProperty("eltenix.backend.host", stub.start().url)
    }

    @After fun tearDown() {
        stub.stop()
        System.clearProperty("eltenix.backend.host")
    }

    private fun start(config: JSONObject = JSONObject()) {
        stub.config = config
        AnalyticsFramework.initialize(app, "app-1")
        drain()
    }

    /**
     * Passes a setter for result as the callback and returns it after a drain; if the callback
     * never ran, result stays null and the non-null assertion throws.
     */
    private fun <T> answer(call: ((T) -> Unit) -> Unit): T {
        var result: T? = null
        call { result = it }
        drain()
        return result!!
    }

    /**
     * Collects events from every report since the stub started, not just the latest flush, so
     * counts later in a test include earlier reports.
     */
    private fun reportedEvents() = stub.reports.flatMap { report ->
        JSONObject(report.body).getJSONArray("events").let { events -> (0 until events.length()).map { events.getJSONObject(it) } }
    }

    private fun sendAndRead(): List<JSONObject> {
        facade.sendBufferedEvents()
        drain()
        return reportedEvents()
    }

    @Test fun eachEventReachesTheBackendInAReport() {
        start()
        facade.setCurrentLevel(4)
        facade.trackVirtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 30))
        facade.levelUp(5, mapOf("gold" to 70L))
        facade.referrer(mapOf(DTDReferralProperty.Source to "store", DTDReferralProperty.Campaign to "spring"))
        facade.socialNetworkConnect(DTDSocialNetwork("vk"))
        val events = sendAndRead()
        // Events come out in the order they were tracked: virtual purchase, level-up, referrer,
        // then social connect.
        assertEquals(listOf("vp", "lu", "rf", "sc"), events.map { it.getString("code") })
        assertEquals(4, events[0].getInt("level"))
        assertEquals(70L, events[1].getJSONObject("balance").getLong("gold"))
        assertEquals("spent on the level that ends goes with its level-up", 30L, events[1].getJSONObject("spent").getLong("gold"))
        assertEquals("spring", events[2].getString("campaign"))
        assertEquals("vk", events[3].getString("name"))
    }

    @Test fun trackingAvailabilityIsReportedThenStopsEvents() {
        start()
        // Turning tracking off still sends one ts event reporting the change, while the level-up
        // after it is dropped.
        facade.setTrackingAvailability(false)
        assertEquals(false, answer(facade::getTrackingAvailability))
        facade.levelUp(2, emptyMap())
        val events = sendAndRead()
        assertEquals(listOf("ts"), events.map { it.getString("code") })
        assertEquals(false, events[0].getBoolean("trackingAllowed"))
        start()
        assertEquals("the choice lasts across starts", false, answer(facade::getTrackingAvailability))
        facade.levelUp(3, emptyMap())
        // reportedEvents counts every report so far, so a size still of 1 means the level-up sent
        // nothing while tracking stayed off.
        assertEquals(1, sendAndRead().size)
    }

    @Test fun trackingTurnedBackOnInTheForegroundSetsTheRequestTimerAgain() {
        // The short timeForRequest lets the request timer fire within the sleeps below, since this
        // test never calls sendBufferedEvents.
        start(JSONObject().put("timeForRequest", 300))
        facade.setTrackingAvailability(false)
        Robolectric.buildActivity(Activity::class.java).setup()
        Thread.sleep(600)
        facade.setTrackingAvailability(true)
        facade.levelUp(2, emptyMap())
        Thread.sleep(1500)
        drain()
        // Expected: the ts for turning off, the ts for turning back on, then the level-up, all
        // sent by the timer.
        assertEquals(listOf("ts", "ts", "lu"), reportedEvents().map { it.getString("code") })
    }

    /**
     * Reads each report's PreviousUserId header and decodes it from Base64, giving null for
     * reports without the header.
     */
    private fun previousUserIds() = stub.reports.map { report ->
        report.headers["PreviousUserId"]?.let { String(Base64.getDecoder().decode(it)) }
    }

    @Test fun userIdIsSetReplacedAndSentWithTheReport() {
        start()
        facade.setUserId("alice")
        assertEquals("alice", answer(facade::getUserId))
        // Replacing the current id alice with bob changes what the getter answers and the user the
        // next report goes under, with alice as its previous id.
        facade.replaceUserId("alice", "bob")
        assertEquals("bob", answer(facade::getUserId))
        facade.levelUp(2, emptyMap())
        sendAndRead()
        assertEquals("bob", stub.reports.single().userId)
        assertTrue("the identification's id goes with the report", "EltenixId" in stub.reports.single().headers)
        facade.setUserId("carol")
        facade.replaceUserId("bob", "dave") // another stored user's id: no header
        facade.levelUp(3, emptyMap())
        sendAndRead()
        facade.replaceUserId("carol", "erin")
        facade.setUserId("frank") // nothing buffered: the replace stays with erin
        facade.levelUp(4, emptyMap())
        sendAndRead()
        facade.replaceUserId("frank", "gina")
        facade.levelUp(5, emptyMap())
        facade.setUserId("hank") // buffered: gina's report carries frank
        sendAndRead()
        assertEquals(listOf("alice", null, null, "frank"), previousUserIds())
    }

    @Test fun eventsBufferedBeforeAUserSwitchGoOutUnderThatUser() {
        start()
        facade.setUserId("alice")
        facade.levelUp(2, emptyMap())
        facade.setUserId("bob")
        facade.levelUp(5, emptyMap())
        sendAndRead()
        // Each report is paired with its user and the levels of its events, so a user switch shows
        // as one report per user.
        assertEquals(listOf("alice" to "[2]", "bob" to "[5]"), stub.reports.map { report ->
            report.userId to JSONObject(report.body).getJSONArray("events").let { e -> (0 until e.length()).map { e.getJSONObject(it).getInt("level") }.toString() }
        })
    }

    @Test fun configSetsTheEventParamsLimitAndExcludedEvents() {
        // eventParamsCount 1 caps each event's params at one, and excludedEvents drops vp events
        // whose purchase id is sword.
        start(JSONObject().put("eventParamsCount", 1).put("excludedEvents", JSONObject().put("vp", org.json.JSONArray().put("sword"))))
        assertEquals(1, facade.getEventParamsLimit())
        facade.levelUp(2, mapOf("gold" to 1L, "gems" to 2L))
        facade.trackVirtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 3))
        facade.trackVirtualCurrencyPayment("shield", "armor", 1, mapOf("gold" to 3))
        val events = sendAndRead()
        assertEquals(listOf("lu", "vp"), events.map { it.getString("code") })
        // The level-up was given two balance entries, but only one is left under the limit of 1.
        assertEquals(1, events[0].getJSONObject("balance").length())
        assertEquals("shield", events[1].getString("purchaseId"))
    }

    @Test fun sdkVersionAndRestoreHistory() {
        start()
        assertEquals(AnalyticsFramework.MANIFEST_VERSION, answer(facade::getSdkVersion))
        // The second argument is the project id and the third is whether the restore event was
        // already sent, so with true no restore is required yet.
        ModelRepository(app).insert(RestoreMark(-1, 1, true))
        assertEquals(false, answer(facade::isRestoreTransactionHistoryRequired))
        // A config with historyResetTimestamp 1, passed straight to ConfigReceiver, makes
        // restoring the history required again after a drain.
        ConfigReceiver(core.sessionController).invoke(ConfigEntry(historyResetTimestamp = 1))
        drain()
        assertEquals(true, answer(facade::isRestoreTransactionHistoryRequired))
    }

    @Test fun foregroundBeginsASessionAndBackgroundFlushes() {
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        drain()
        // lastBackgroundTime must be at least this session id, and the single reported event must
        // carry it.
        val sessionId = core.sessionController.userManager.currentUser.sessionId!!
        facade.levelUp(2, emptyMap())
        // Pausing and stopping the only activity moves the app to background, which sends the
        // buffered level-up without a call to sendBufferedEvents.
        activity.pause().stop()
        drain()
        assertTrue(core.activityService.lastBackgroundTime >= sessionId)
        assertEquals(sessionId, reportedEvents().single().getLong("sessionId"))
    }

    @Test fun configRemovesInactiveUsersAndResetsTheTimers() {
        val repository = ModelRepository(app)
        // A stored user old with session 1 exists before start, and a userCleaningInterval of 1
        // removes it, leaving only the current user.
        repository.insert(User(userId = "old", sessionId = 1L))
        start(JSONObject().put("userCleaningInterval", 1).put("timeForRequest", 100).put("currencyAccrualInterval", 50))
        assertEquals(listOf(core.sessionController.userManager.currentUser.idKey), repository.loadAll { User() }.map { it.idKey })
        Robolectric.buildActivity(Activity::class.java).setup()
        facade.trackVirtualCurrencyPayment("sword", "weapon", 1, mapOf("gold" to 30))
        Thread.sleep(400)
        drain()
        assertEquals(listOf("vp"), reportedEvents().map { it.getString("code") })
        facade.levelUp(2, emptyMap())
        val levelUp = sendAndRead().single { it.getString("code") == "lu" }
        // The level-up still carries the 30 gold spent earlier, even though the timer had already
        // sent the purchase.
        assertEquals(30L, levelUp.getJSONObject("spent").getLong("gold"))
    }

    @Test fun callsBeforeInitializeLogAndAnswerTheirDefaults() {
        // A facade that was never initialized logs an error for each call and answers with
        // defaults: an empty user id, tracking on and no restore required.
        val fresh = AnalyticsFacade()
        assertEquals("", answer(fresh::getUserId))
        assertEquals(true, answer(fresh::getTrackingAvailability))
        assertEquals(false, answer(fresh::isRestoreTransactionHistoryRequired))
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("getUserId method an error has occurred") })
    }

    @Test fun refusedValuesCancelTheCall() {
        start()
        // Level 0 and an empty user id are refused, so the level stays 1, the user id stays empty
        // and a cancellation is logged.
        facade.setCurrentLevel(0)
        facade.setUserId("")
        drain()
        assertEquals(1, core.sessionController.userManager.currentUser.level)
        assertEquals("", answer(facade::getUserId))
        assertTrue(ShadowLog.getLogs().any { it.msg.contains("SetUserId method execution was canceled") })
    }
}
