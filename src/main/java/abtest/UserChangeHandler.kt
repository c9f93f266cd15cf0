package abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.internal.domain.User

internal class UserChangeHandler(private val controller: ExperimentController) : (User) -> Unit {

    override fun invoke(oldUser: User) {

        if (controller.remoteConfigListener == null) return //Without a remote config listener the A/B test state is not reset
        // Nothing is reset unless the user counter is counting.
        if (!controller.userCounter.isUserCounting()) return

        if(controller.remoteConfigListener == null)
            return

        // Experiment state is torn down before it is recreated, so no marker, audience mark or
        // active experiment carries over from the old user.
        controller.tasks.activationTask.stopTask()
        controller.audienceChecker.removeAudienceCheckMarks()
        controller.experimentProvider.setExperimentMarker(null)
        controller.experimentProvider.setEventProvider(null)
        controller.experimentStorage.cacheExperimentMarker(null)
        controller.audienceChecker.clearTemporaryProcessedExperiments()
        controller.experimentStorage.stopActiveExperiment()

        controller.state.createExperimentState()
        // The new user's state is restored before the marker lookup, which reads it.
        controller.restoreState()

        val experimentMarker = controller.experimentStorage.tryLoadExperimentMarker()
        if (experimentMarker != null) {
            controller.applyMarker(experimentMarker)
        } else if (controller.experimentStorage.isUserHasInvolvedGroup(oldUser)) {
            controller.remoteConfigParams.clearRemoteConfigParameters()
            controller.remoteConfigListener?.onPrepareToChange()
            controller.remoteConfigListener?.onChanged(DTDRemoteConfigChangeResult.Success)
            controller.launchExperiments()
        } else {
            controller.launchExperiments()
        }
    }
}
