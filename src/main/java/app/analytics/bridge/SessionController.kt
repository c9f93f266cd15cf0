package app.analytics.bridge

import app.events.Resources
import backend.model.BackendApi
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.managers.EventController
import com.eltenix.analytics.internal.storage.ModelRepository

/**
 * The session's managers and the state the timer and lifecycle tasks work on.
 */
internal class SessionController(
    val core: AnalyticsCore,
    appId: String,
    backend: BackendApi,
    repository: ModelRepository,
    eventController: EventController,
    identifiers: () -> Identifiers,
    onReportSent: (Identifiers) -> Unit
) {
    val configManager = ConfigManager()
    val historyManager = HistoryManager(repository, configManager)
    val userManager = UserManager(repository, configManager)
    val timerManager = TimerManager(this)
    val bufferSender = BufferSender(appId, backend, eventController, identifiers, onReportSent)
    val activityTracker: ActivityService get() = core.activityService

    private var forceSend = false
    private val pendingSpent = mutableMapOf<String, Long>()
    private val accruedSpent = mutableMapOf<String, Long>()

    fun setForceSend(value: Boolean) {
        forceSend = value
    }

    /** Sends now when forced (a full buffer) or while the app is active; otherwise the stop flushes. */
    fun sendBufferedEvents() {
        if (forceSend || activityTracker.isActive) bufferSender.sendBufferedEvents()
    }

    fun removeUsers(users: List<User>) {
        userManager.remove(users)
    }

    /** Adds currency spent since the last accrual tick. */
    fun spend(resources: Resources) {
        resources.resource.forEach { (name, amount) -> pendingSpent[name] = (pendingSpent[name] ?: 0L) + amount }
    }

    /** Moves the currency spent since the last tick into the current level's account. */
    fun accrueCurrency() {
        pendingSpent.forEach { (name, amount) -> accruedSpent[name] = (accruedSpent[name] ?: 0L) + amount }
        pendingSpent.clear()
    }

    /** The currency accrued on the level that is ending, which starts the next level from nothing. */
    fun takeAccruedSpent(): Resources? {
        if (accruedSpent.isEmpty()) return null
        return Resources(accruedSpent.toMap()).also { accruedSpent.clear() }
    }
}
