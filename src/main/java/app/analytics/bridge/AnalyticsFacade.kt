/*
 * Turns each public analytics call into work on the incoming queue of QueueManager, so the caller
 * returns before anything is validated or tracked. Two calls are written inline as lambdas. The
 * rest wrap their arguments in a task object that holds this facade and reads core only when it
 * runs. Most steps that then find core null log through logNotInitialized; the lifecycle forwards
 * and the start and stop activity tasks skip silently.
 */
package app.analytics.bridge

import app.events.Resources
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDSocialNetwork
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

/**
 * Entry point for the analytics calls. Queued work reads [core]
 * and logs an error while it is not set.
 */
internal class AnalyticsFacade {

    /** Null while the SDK is not initialized. */
    var core: AnalyticsCore? = null

    /** Forwards foreground/background changes to [core]. */
    val lifecycleListener = FacadeLifecycleListener()

    /**
     * Validates the payment on the incoming queue and passes it
     * to [core].
     */
    fun trackVirtualCurrencyPayment(
        purchaseId: String,
        purchaseType: String,
        virtualCurrencyAmount: Int,
        resources: Map<String, Int>
    ) {
        QueueManager.runIncoming {
            // Copied to a local so the smart cast holds while core, a mutable var, could change.
            // The check runs when the queue reaches this lambda, so a call made before core was
            // set still succeeds if core is set by then.
            val coreLocal = core
            if (coreLocal == null) {
                logNotInitialized("virtualCurrencyPayment")
                return@runIncoming
            }
            // Widens each resource count to Long for Resources, for example "gold" to 5 becomes
            // "gold" to 5L.
            val converted = resources
                .mapValues { it.value.toLong() }
                .toMap()
            val validated = ValidatorRules.validateVirtualCurrencyPayment(
                purchaseId,
                purchaseType,
                virtualCurrencyAmount.toLong(),
                Resources(converted)
            )
            // A null validation result or a matching "vp" exclusion for this purchaseId ends the
            // call without reaching core; validation runs before the exclusion check.
            if (validated == null || Validator.isExcluded("vp", purchaseId)) {
                return@runIncoming
            }
            // Id, type and resources come from the validated result, while the amount comes from
            // the caller's argument.
            coreLocal.trackVirtualCurrencyPayment(
                validated.purchaseId,
                validated.purchaseType,
                virtualCurrencyAmount.toLong(),
                validated.boundedResources
            )
        }
    }

    /**
     * Queues a send of the buffered events.
     */
    fun sendBufferedEvents() {
        QueueManager.runIncoming {
            val coreLocal = core
            if (coreLocal == null) {
                logNotInitialized("sendBufferedEvents")
            } else {
                coreLocal.sendBufferedEvents()
            }
        }
    }

    /**
     * These expression-bodied members return whatever runIncoming returns and defer every check,
     * including the core null check, to the task's invoke.
     */
    fun levelUp(level: Int, params: Map<String, Long>) = QueueManager.runIncoming(LevelUpTask(this, level, params))

    fun referrer(referrer: Map<DTDReferralProperty, String>) = QueueManager.runIncoming(ReferrerTask(this, referrer))

    fun replaceUserId(prevUserId: String, userId: String) =
        QueueManager.runIncoming(ReplaceUserIdTask(this, prevUserId, userId))

    fun setCurrentLevel(level: Int) = QueueManager.runIncoming(SetCurrentLevelTask(this, level))

    fun setTrackingAvailability(available: Boolean) =
        QueueManager.runIncoming(SetTrackingAvailabilityTask(this, available))

    fun setUserId(userId: String) = QueueManager.runIncoming(SetUserIdTask(this, userId))

    fun socialNetworkConnect(network: DTDSocialNetwork) = QueueManager.runIncoming(SocialNetworkConnectTask(this, network))

    fun startActivity() = QueueManager.runIncoming(StartActivityTask(this))

    fun stopActivity() = QueueManager.runIncoming(StopActivityTask(this))

    /**
     * Getters answer through a callback because the work runs later on the queue; with core null
     * the tasks call back with a default ("" for strings, true for tracking availability, false
     * for restore).
     */
    fun getSdkVersion(callback: (String) -> Unit) = QueueManager.runIncoming(GetSdkVersionTask(this, callback))

    fun getTrackingAvailability(callback: (Boolean) -> Unit) =
        QueueManager.runIncoming(GetTrackingAvailabilityTask(this, callback))

    fun getUserId(callback: (String) -> Unit) = QueueManager.runIncoming(GetUserIdTask(this, callback))

    fun isRestoreTransactionHistoryRequired(callback: (Boolean) -> Unit) =
        QueueManager.runIncoming(IsRestoreTransactionHistoryRequiredTask(this, callback))

    /**
     * The upper bound on the number of parameters an event may
     * carry. Falls back to the default configuration's value when
     * [core] has none.
     */
    fun getEventParamsLimit(): Int = core?.getEventParamsLimit()
        ?: ConfigEntry.defaultConfiguration().eventParamsCount

    /**
     * The method name is inserted into the message as given, so casing differs between callers,
     * such as "SetUserId" and "levelUp".
     */
    fun logNotInitialized(method: String) {
        Logger.error(
            "In the $method method an error has occurred: The SDK is not initialized yet!",
            null
        )
    }

    /**
     * Forwards background/foreground transitions onto the incoming
     * queue. Ignored while [core] is null.
     */
    inner class FacadeLifecycleListener : ILifecycle {
        /**
         * If core is null when this runs, the transition is dropped and not kept for later.
         */
        override fun onEnterBackground() {
            QueueManager.runIncoming {
                core?.stopActivity()
            }
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming {
                core?.startActivity()
            }
        }
    }
}
