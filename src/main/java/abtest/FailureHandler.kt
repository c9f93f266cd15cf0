/*
 * Acts on a failure only when no experiment marker is stored: it logs the exception, reports a
 * failed change to the listener, then resets controller state.
 */
package abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.logger.Logger

internal class FailureHandler(private val controller: ExperimentController) : (Exception) -> Unit {

    override fun invoke(failResult: Exception) {
        if (controller.involvedExperimentsService.tryLoadExperimentMarker() == null) {
            Logger.error("", failResult)
            controller.listener?.onChanged(DTDRemoteConfigChangeResult.Failure, failResult)
            ExperimentController.resetState(controller)
        }
    }
}
