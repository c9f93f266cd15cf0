/*
 * Handles the server's answer to an offer request on the incoming queue and picks one outcome,
 * checked in order: an empty involved list means refusal, a still valid activation task means the
 * first involved experiment is accepted, and otherwise a timeout is reported if the activity is
 * active. Refusal and timeout both reset the controller's state.
 */
package abtest

import app.experiment.ExperimentMarker
import app.experiment.SuitableExperiments
import backend.model.InvolvedExperiment
import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class OfferResultHandler(private val manager: ExperimentController
) : (List<InvolvedExperiment>, SuitableExperiments) -> Unit {

    override fun invoke(involvedExp: List<InvolvedExperiment>, suitableExp: SuitableExperiments) {

        QueueManager.runIncoming {

            when {
                // Refusal is checked first, so it is reported even after the activation timer has
                // lapsed; its ids go to markAsRefused rather than markAsProcessed.
                involvedExp.isEmpty() -> {
                    manager.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, Exception(
                        "[A/B-Test Module] Server refused to conduct the experiment"))
                    manager.taskService.activationTask.stopTask()
                    manager.abTestRemoteConfigService.markAsRefused(suitableExp.ids)
                    ExperimentController.resetState(manager)
                    Logger.error("[A/B-Test Module] Suitable experiments [${suitableExp.ids}] marked as refused")
                }
                manager.taskService.activationTask.isTimeoutValid -> {
                    // Only the first involved experiment is cached and applied; any others are
                    // ignored.
                    involvedExp.firstOrNull()?.let {
                        val experiment = ExperimentMarker(it.id, it.group)
                        Logger.info("[A/B-Test Module] Offer accept experiment id:[${it.id}] group:[${it.group}]")
                        manager.involvedExperimentsService.cacheExperimentMarker(experiment)
                        manager.applyRemoteConfig(experiment)
                    }
                }
                // When the activity is inactive and the timer is no longer valid, nothing is done
                // here.
                manager.activityActive -> {
                    val activationTask = manager.taskService.activationTask
                    manager.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, Exception(
                        "[A/B-Test Module] Offer from eltenix not received within the allotted ${activationTask.holdUpTime} seconds"))
                    manager.suitableExperimentsService.markAsProcessed(suitableExp.ids)
                    Logger.info("[A/B-Test Module] Suitable experiments [${suitableExp.ids}] marked as refused")
                    ExperimentController.resetState(manager)
                }
            }
        }
    }
}
