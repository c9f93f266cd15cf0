/*
 * Runs the client side of A/B testing: it builds the audience state, matches incoming analytics
 * events against suitable experiments, holds back report sending while an offer is pending, and
 * then applies, cancels or resets the involved experiment's remote configuration. Shared state
 * lives in the services and in eventController, whose experimentMarker tags events and whose
 * eventProvider, when set, feeds events to onEventReceived. Two timers from taskService bound the
 * flow: the config task's block marks the offer as timed out, and the activation task's blocks
 * cancel and reset. Most exits end in resumeReporting so that held events go out again.
 */
package abtest

import app.experiment.AudienceState
import app.experiment.ExperimentMarker
import app.people.UserLevelParams
import backend.model.UserData
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController
import com.eltenix.analytics.internal.services.IAbTestConfigService
import com.eltenix.analytics.internal.services.IPeopleService
import com.eltenix.analytics.internal.services.IProjectService
import com.eltenix.analytics.internal.services.IReportService
import com.eltenix.analytics.internal.services.IUserService
import com.eltenix.analytics.internal.services.abtests.IAbTestRemoteConfigService
import com.eltenix.analytics.internal.services.abtests.IInvolvedExperimentsService
import com.eltenix.analytics.internal.services.abtests.ISuitableExperimentsService
import com.eltenix.analytics.internal.services.abtests.ITaskService
import com.eltenix.analytics.internal.services.abtests.IUserConfigService
import kotlin.math.floor

/**
 * Implements AbTestEngine; every service is taken once from the factory at construction.
 */
internal class ExperimentController(
    servicesFactory: IServicesFactory,
    val eventController: IEventController
) : AbTestEngine {

    val abTestConfigService: IAbTestConfigService = servicesFactory.abTestConfigService
    val abTestRemoteConfigService: IAbTestRemoteConfigService =
        servicesFactory.abTestRemoteConfigService
    val involvedExperimentsService: IInvolvedExperimentsService =
        servicesFactory.involvedExperimentsService
    val suitableExperimentsService: ISuitableExperimentsService =
        servicesFactory.suitableExperimentsService
    val userConfigService: IUserConfigService = servicesFactory.userConfigService
    val taskService: ITaskService = servicesFactory.taskService
    private val reportService: IReportService = servicesFactory.reportService
    val userService: IUserService = servicesFactory.userService
    private val projectService: IProjectService = servicesFactory.projectService
    private val peopleService: IPeopleService = servicesFactory.peopleService

    /**
     * Receives the receive, prepare and change results; each notification is skipped while it is
     * null.
     */
    var listener: DTDRemoteConfigListener? = null
    /**
     * Set by startActivity and stopActivity; the offer handler and ReevaluateTask report a timeout
     * only while it is true.
     */
    var activityActive = true
    /**
     * Set only by the config task's block; once true, onEventReceived and updateAudience return at
     * once.
     */
    private var offerTimedOut = false

    override fun applyConfig() {
        // Applying needs a cached marker for an experiment that is not yet active; a failed check
        // only logs a warning.
        if (involvedExperimentsService.cacheExperimentMarker == null) {
            Logger.warning("[A/B-Test Module] Current user is not involved into the experiment")
            return
        }

        if (involvedExperimentsService.isActiveExperimentStarted) {
            Logger.warning("[A/B-Test Module] Involved experiment is already active")
            return
        }

        // The activation task is stopped first so that its block, which cancels and resets, cannot
        // undo the experiment once it has started.
        taskService.activationTask.stopTask()
        involvedExperimentsService.startActiveExperiment()
        involvedExperimentsService.activateExperimentMarker()
        val experimentMarker = involvedExperimentsService.tryLoadExperimentMarker()
        // The freshly loaded marker tags later events, and the null provider ends event matching
        // for the involved user.
        eventController.experimentMarker = experimentMarker
        eventController.eventProvider = null
        // Restarts the report sending that onEventReceived or applyExperimentMarker stopped.
        resumeReporting()
    }

    override fun resetConfig() {
        // An involved experiment wins: only its id is cancelled, even when suitable experiments
        // also exist; otherwise every suitable id is cancelled.
        val involvedExperiment = involvedExperimentsService.tryLoadExperimentMarker()
        val suitableExperiments = suitableExperimentsService.suitableExperiments
        when {
            involvedExperiment != null -> {
                cancelExperiments(listOf(involvedExperiment.id))
                Logger.warning("[A/B-Test Module] Involved experiment [${involvedExperiment.id}] canceled!")
            }
            suitableExperiments.isNotEmpty() -> {
                cancelExperiments(suitableExperiments)
                Logger.warning("[A/B-Test Module] Offer request aborted, suitable experiments [$suitableExperiments] canceled!")
            }
            else -> {
                Logger.warning("[A/B-Test Module] Unable to reset configuration, no suitable experiment found")
            }
        }
    }

    fun prepareConfig() {
        // Expired experiments are dropped and the audience is built with no user data, which
        // leaves every user field null, before the config is requested.
        abTestRemoteConfigService.deleteExpiredExperiments()
        updateAudience(null)
        abTestConfigService.receiveABConfig()
        // While the config task reports a valid timeout, no second timer is launched.
        if (taskService.configTask.isTimeoutValid) {
            return
        }
        // A hold-up time of zero or less launches no timer; otherwise the timer's block marks the
        // offer as timed out and reports a receive failure.
        if (taskService.configTask.holdUpTime > 0) {
            taskService.configTask.launchTask {
                offerTimedOut = true
                listener?.onReceived(DTDRemoteConfigReceiveResult.Failure)
            }
        }
    }

    /** Takes up the current user's stored A/B state: the involved experiment's marker and its group values. */
    fun restoreState() {
        val marker = involvedExperimentsService.tryLoadExperimentMarker()
        involvedExperimentsService.cacheExperimentMarker(marker)
        eventController.experimentMarker = marker
        // A null marker is still cached and set on eventController; only a found marker has its
        // group values loaded into the remote config parameters.
        if (marker != null) userConfigService.toRemoteConfigParameters(marker)
    }

    fun resumeReporting() {
        // The frozen event is cleared before sending restarts, and buffered events are flushed
        // last.
        eventController.clearFreezedEvent()
        eventController.startReportSending()
        reportService.sendBufferedEvents()
    }

    fun watchEvents() {
        // One matching pass with no event runs before the provider is installed, so experiments
        // can be found before any new event arrives.
        onEventReceived(null)
        eventController.eventProvider = { eventObject -> onEventReceived(eventObject) }
    }

    override fun getConfig(): Map<String, Any> = userConfigService.userConfig

    override fun startActivity() {
        activityActive = true
        // When a marked experiment is found, no provider is installed and events are not matched;
        // an existing provider is never replaced.
        if (involvedExperimentsService.isMarkedExperimentFound) {
            return
        }
        if (eventController.eventProvider == null) {
            eventController.eventProvider = { onEventReceived(it) }
        }
    }

    override fun stopActivity() {
        activityActive = false
        // Leaving while the activation task is still valid abandons the pending offer: reporting
        // restarts, parameters are cleared and every suitable experiment is marked processed.
        if (taskService.activationTask.isTimeoutValid) {
            taskService.activationTask.stopTask()
            resumeReporting()
            userConfigService.clearRemoteConfigParameters()
            with(suitableExperimentsService) { markAsProcessed(suitableExperiments) }
            // The failure is reported only when no marker was cached yet; the marker is cleared
            // either way.
            if (involvedExperimentsService.cacheExperimentMarker == null) {
                listener?.onChanged(
                    DTDRemoteConfigChangeResult.Failure,
                    Exception(
                        "[A/B-Test Module] Offer refused, " +
                            "because application enter background"
                    )
                )
            }
            involvedExperimentsService.clearExperimentMarker()
        }
        // The provider is dropped on every stop, whether or not an offer was pending.
        eventController.eventProvider = null
    }

    fun applyExperimentMarker(experiment: ExperimentMarker) {
        // Reporting stays stopped and the config timer ends while the activation timer runs; if
        // that timer expires, the involved experiment is marked processed (or a lost marker is
        // logged) and state is reset.
        eventController.stopReportSending()
        taskService.configTask.stopTask()
        taskService.activationTask.launchTask {
            val expMarker = involvedExperimentsService.tryLoadExperimentMarker()
            if (expMarker != null) {
                Logger.error(
                    "[A/B-Test Module] Involved experiment [${expMarker.id}] " +
                        "was cancelled.\n\tReason: time is over"
                )
                suitableExperimentsService.markAsProcessed(listOf(expMarker.id))
            } else {
                Logger.error(
                    "[A/B-Test Module] Init activation task error: involved " +
                        "experiment is loose"
                )
            }
            resetState(this)
        }
        // Success and prepare are reported before the config is applied, so the listener sees them
        // ahead of onChanged.
        listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        listener?.onPrepareToChange()
        applyRemoteConfig(experiment)
    }

    fun applyRemoteConfig(experiment: ExperimentMarker) {
        // A false result is treated as a remote configuration intersection: the experiment is
        // cancelled before the listener hears of the failure.
        if (userConfigService.toRemoteConfigParameters(experiment)) {
            listener?.onChanged(DTDRemoteConfigChangeResult.Success)
        } else {
            val exception = Exception(
                "[A/B-Test Module] Involved experiment [${experiment.id}] " +
                    "was cancelled.\n\tReason: remote configuration intersection error"
            )
            cancelExperiments(listOf(experiment.id))
            listener?.onChanged(DTDRemoteConfigChangeResult.Failure, exception)
        }
    }

    /**
     * Unlike resetState, it also stops the activation timer, marks the given ids processed and
     * stops the active experiment, then installs a new EventObjectHandler as provider and resumes
     * reporting.
     */
    private fun cancelExperiments(ids: List<Long>) {
        taskService.activationTask.stopTask()
        suitableExperimentsService.markAsProcessed(ids)
        eventController.experimentMarker = null
        userConfigService.clearRemoteConfigParameters()
        involvedExperimentsService.clearExperimentMarker()
        involvedExperimentsService.stopActiveExperiment()
        eventController.eventProvider = EventObjectHandler(this)
        resumeReporting()
    }

    companion object {
        @JvmStatic
        fun resetState(controller: ExperimentController) =
            controller.run {
                userConfigService.clearRemoteConfigParameters()
                involvedExperimentsService.clearExperimentMarker()
                eventController.experimentMarker = null
                eventController.eventProvider = EventObjectHandler(this)
                resumeReporting()
            }
    }

    fun onEventReceived(event: EventObject?) {
        // Matching stops for good after the config timeout, and whenever a marked experiment is
        // already found.
        if (offerTimedOut) return
        if (involvedExperimentsService.isMarkedExperimentFound) {
            return
        }

        // The event may be null, as it is when called from watchEvents.
        val suitableIds = suitableExperimentsService.searchSuitableExperiments(event)
        // A match only counts while report sending is on; this branch stops sending, so a second
        // match cannot start another offer until reporting resumes.
        if (eventController.isReportSendingEnable && suitableIds.isNotEmpty()) {
            Logger.info("[A/B-Test Module] Suitable experiment is found!")
            if (event != null) {
                // The matched event is frozen rather than sent; resumeReporting later clears the
                // frozen event.
                eventController.freezeEvent(event)
            }
            // Buffered events are flushed before sending stops, and the provider is dropped so
            // that no further events are matched.
            reportService.sendBufferedEvents()
            eventController.stopReportSending()
            eventController.eventProvider = null
            suitableExperimentsService.addSuitableExperiments(suitableIds)
            // A still valid config timer means the config was being awaited, so the timer is
            // stopped and Success is reported; otherwise only onPrepareToChange is called.
            if (taskService.configTask.isTimeoutValid) {
                taskService.configTask.stopTask()
                listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }
            listener?.onPrepareToChange()
            // If no offer arrives in time, the activation task marks any involved experiment
            // processed and resets state.
            taskService.activationTask.launchTask {
                val expMarker = involvedExperimentsService.tryLoadExperimentMarker()
                if (expMarker != null) {
                    suitableExperimentsService.markAsProcessed(listOf(expMarker.id))
                    Logger.warning(
                        "[A/B-Test Module] Involved experiment [${expMarker.id}]" +
                            " was cancelled.\n\tReason: time is over"
                    )
                }
                resetState(this)
            }
            // The offer request goes out last, once the activation timer is running.
            abTestConfigService.receiveAbBackendOffers()
        }
    }

    fun updateAudience(userData: UserData?) {
        if (offerTimedOut) return
        // Device, country and level fields come from the services; every userData field stays null
        // when userData is null.
        val state = AudienceState(
            screenSize = projectService.deviceResolution.screenInches,
            country = abTestRemoteConfigService.userProperties?.country,
            language = projectService.deviceConstants.language,
            userLevel = userService.userLevel,
            userLevelParams = UserLevelParams(
                userLevel = userService.userLevel,
                parameters = peopleService.getParameters(true)
            )
        )
        state.apply {
            // created also drives daysSinceCreated below: 36 hours ago gives floor(1.5) = 1, and
            // 12 hours ahead gives floor(-0.5) = -1.
            created = userData?.created
            isNewUser = userData?.isNewUser
            firstVersion = userData?.firstVersion
            payingCapacity = userData?.payingCapacity
            paymentsCount = userData?.paymentsCount
            paymentsSum = userData?.paymentsSum
            subscriptionPaymentsCount = userData?.subscriptionPaymentsCount
            subscriptionPaymentsSum = userData?.subscriptionPaymentsSum
            subscriptionStatus = userData?.subscriptionStatus
            channel = userData?.channel
            campaign = userData?.campaign
            // hasPayments is set only for a positive count; a null count is treated as 0 and
            // leaves the flag untouched.
            if (paymentsCount ?: 0 > 0) hasPayments = true
            // whole days since the user was created
            created?.let { daysSinceCreated = floor((System.currentTimeMillis() - it).toDouble() / 86_400_000.0).toLong() }
        }
        // Old audience check marks are removed before the new state is applied.
        suitableExperimentsService.removeAudienceCheckMarks()
        suitableExperimentsService.updateActiveAudienceState(state)
    }
}
