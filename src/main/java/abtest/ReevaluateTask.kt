/*
 * Rechecks pending suitable experiments on the incoming queue. While the activation task is valid,
 * it requests offers again; after the task lapses, it reports a timeout, marks the experiments
 * processed and resets state, but only while the activity is active.
 */
package abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

internal class ReevaluateTask(private val manager: ExperimentController) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming {
            val suitableExperiments = manager.suitableExperimentsService.suitableExperiments
            // With no suitable experiments nothing is done, not even the timeout report.
            if (suitableExperiments.isEmpty()) return@runIncoming

            when (manager.taskService.activationTask.isTimeoutValid) {
                true -> manager.abTestConfigService.receiveAbBackendOffers()
                false -> {
                    // An inactive activity leaves the experiments unmarked and the state
                    // untouched.
                    if (manager.activityActive) {
                        val activationTask = manager.taskService.activationTask
                        manager.listener?.onChanged(
                            DTDRemoteConfigChangeResult.Failure, Exception("[A/B-Test Module] Offer from eltenix not received within the allotted ${activationTask.holdUpTime} seconds"))
                        manager.suitableExperimentsService.markAsProcessed(suitableExperiments)
                        Logger.info("[A/B-Test Module] Suitable experiments [$suitableExperiments] marked as refused")
                        ExperimentController.resetState(manager)
                    }
                }
            }
        }
    }
}
