package app.analytics.bridge

import android.content.SharedPreferences
import app.events.BalanceUpdate
import app.events.Event
import app.events.ReferrerEvent
import app.events.Resources
import app.events.SocialNetworkConnectEvent
import app.events.TrackingEvent
import backend.model.BackendApi
import backend.model.UserIdentifications
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.storage.ModelRepository
import purchase.events.VirtualPurchaseEvent
import sdk.AnalyticsFramework

/**
 * What the facade's tasks call once the SDK is initialized: each call runs on the incoming queue,
 * records its event into the buffer or changes the user, and the session controller sends the
 * buffer as reports.
 */
internal class AnalyticsCore(
    appId: String,
    backend: BackendApi,
    repository: ModelRepository,
    private val deviceId: String,
    private val preferences: SharedPreferences
) : IReportService, IUserService, IPeopleService {
    val activityService = ActivityService()
    val eventController = EventController()
    val sessionController = SessionController(this, appId, backend, repository, eventController, ::identifiers) { sent ->
        if (sent.previousUserId == previousUserId) previousUserId = null
    }

    private val userManager: UserManager get() = sessionController.userManager
    private val configManager: ConfigManager get() = sessionController.configManager
    private val sessionId: Long get() = userManager.currentUser.sessionId ?: 0L

    /** The backend's ids for the current user, from the last identification. */
    @Volatile
    var userIdentifications = UserIdentifications()

    /** The current user's id before a replace, sent until a report carrying it has gone out or the user is switched. */
    @Volatile
    private var previousUserId: String? = null

    init {
        configManager.trackingAvailable = preferences.getBoolean(TRACKING_AVAILABLE, true)
    }

    fun identifiers() = Identifiers(
        deviceId = deviceId,
        userId = userManager.currentUser.userId,
        previousUserId = previousUserId,
        eltenixId = userIdentifications.eltenixId,
        crossPlatformEltenixId = userIdentifications.crossPlatformEltenixId,
        eltenixIdTimestamp = userIdentifications.eltenixIdTimestamp
    )

    private fun record(event: Event, evenUntracked: Boolean = false) {
        if (!configManager.trackingAvailable && !evenUntracked) return
        eventController.record(event)
        if (eventController.size >= configManager.config.countForRequest) {
            QueueManager.runIncoming(ForceSendTask(sessionController))
        }
    }

    fun trackVirtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Long, resources: Resources) {
        record(VirtualPurchaseEvent(userManager.currentUser.level, sessionId, amount, resources, purchaseType, purchaseId, null))
        sessionController.spend(resources)
    }

    /** The app's own request sends the buffer at once, in the background too. */
    override fun sendBufferedEvents() {
        sessionController.bufferSender.sendBufferedEvents()
    }

    override val userLevel: Int get() = userManager.currentUser.level

    /** The user is counted while tracking is available. */
    override fun isUserCounting(): Boolean = configManager.trackingAvailable

    /** The current user's people parameters: the id the app gave it and, when asked, its level. */
    override fun getParameters(withLevel: Boolean): Map<String, Any> = listOfNotNull(
        userManager.currentUser.userId?.let { "userId" to it },
        ("level" to userManager.currentUser.level).takeIf { withLevel }
    ).toMap()

    fun getEventParamsLimit(): Int = configManager.config.eventParamsCount

    /** A session begins when the app comes back after longer than the session timeout. */
    fun startActivity() {
        activityService.isActive = true
        val user = userManager.currentUser
        if (user.sessionId == null ||
            System.currentTimeMillis() - activityService.lastBackgroundTime > configManager.config.sessionTimeout
        ) {
            user.sessionId = System.currentTimeMillis()
            userManager.save()
            QueueSessionTask(sessionController).invoke()
        }
        sessionController.timerManager.resetTimers()
    }

    fun stopActivity() {
        activityService.isActive = false
        QueueManager.runIncoming(UpdateBackgroundTimeTask(sessionController))
        FlushQueueTask(sessionController).invoke()
    }

    fun getSdkVersion(callback: (String) -> Unit) = callback(AnalyticsFramework.MANIFEST_VERSION)

    fun getTrackingAvailability(callback: (Boolean) -> Unit) = callback(configManager.trackingAvailable)

    fun getUserId(callback: (String) -> Unit) = callback(userManager.currentUser.userId ?: "")

    fun isRestoreTransactionHistoryRequired(callback: (Boolean) -> Unit) =
        callback(sessionController.historyManager.isRestoreTransactionHistoryRequired())

    fun levelUp(level: Int, balance: Resources) {
        sessionController.accrueCurrency()
        record(BalanceUpdate(level, sessionId, balance, sessionController.takeAccruedSpent(), null, null, null))
        setCurrentLevel(level)
    }

    fun referrer(referrer: Map<DTDReferralProperty, String>) {
        record(
            ReferrerEvent(
                sessionId = sessionId,
                source = referrer[DTDReferralProperty.Source],
                campaign = referrer[DTDReferralProperty.Campaign],
                content = referrer[DTDReferralProperty.Content],
                medium = referrer[DTDReferralProperty.Medium],
                term = referrer[DTDReferralProperty.Term]
            )
        )
    }

    fun replaceUserId(prevUserId: String, userId: String) {
        val isCurrent = userManager.currentUser.userId == prevUserId
        if (!userManager.replace(prevUserId, userId)) Logger.warning("No user has the id [$prevUserId] to replace")
        else if (isCurrent) previousUserId = prevUserId
    }

    fun setCurrentLevel(level: Int) {
        userManager.currentUser.level = level
        userManager.save()
    }

    /** The change itself is reported, so a user who stops tracking still sends this last event. */
    fun setTrackingAvailability(available: Boolean) {
        configManager.trackingAvailable = available
        preferences.edit().putBoolean(TRACKING_AVAILABLE, available).apply()
        record(TrackingEvent(available), evenUntracked = true)
        if (available) ResetRequestTimerTask(sessionController).invoke()
    }

    fun setUserId(userId: String) {
        // What the user before the switch did goes out under that user's id, and its replace stays with it.
        if (userManager.currentUser.userId != userId) {
            sessionController.bufferSender.sendBufferedEvents()
            previousUserId = null
        }
        userManager.switchTo(userId)
    }

    fun socialNetworkConnect(network: String) {
        record(SocialNetworkConnectEvent(sessionId, network))
    }

    private companion object {
        const val TRACKING_AVAILABLE = "trackingAvailable"
    }
}
