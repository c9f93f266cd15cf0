/*
 * Rebuilds A/B test state after a user change, unless there is no listener or the user isn't
 * counting. It first clears the old user's activation task, audience marks, markers, event
 * provider and processed experiments, then recreates and restores state. A stored marker is then
 * applied directly; otherwise config preparation and event watching restart.
 */
package abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.domain.User

internal class UserChangeHandler(private val controller: ExperimentController) : (User) -> Unit {

    override fun invoke(oldUser: User) {

        if (controller.listener == null) return //Without a remote config listener the A/B test state is not reset
        if (!controller.userService.isUserCounting()) return

        controller.taskService.activationTask.stopTask()
        controller.suitableExperimentsService.removeAudienceCheckMarks()
        controller.eventController.experimentMarker = null
        controller.eventController.eventProvider = null
        controller.involvedExperimentsService.cacheExperimentMarker(null)
        controller.suitableExperimentsService.clearTemporaryProcessedExperiments()
        controller.involvedExperimentsService.stopActiveExperiment()

        controller.abTestRemoteConfigService.createExperimentState()
        controller.restoreState()

        val experimentMarker = controller.involvedExperimentsService.tryLoadExperimentMarker()
        if (experimentMarker != null) {
            controller.applyExperimentMarker(experimentMarker)
        } else if (controller.involvedExperimentsService.isUserHasInvolvedGroup(oldUser)) {
            controller.userConfigService.clearRemoteConfigParameters()
            controller.listener?.onPrepareToChange()
            controller.listener?.onChanged(DTDRemoteConfigChangeResult.Success)
            controller.prepareConfig()
            controller.watchEvents()
        } else {
            controller.prepareConfig()
            controller.watchEvents()
        }
    }
}
