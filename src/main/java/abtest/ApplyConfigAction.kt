package abtest

import backend.model.UserDataResponse
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult

internal class ApplyConfigAction(
    private val controller: ExperimentController,
    private val config: UserDataResponse
) : () -> Unit {

    override fun invoke() {
        if (controller.experimentStorage.tryLoadExperimentMarker() == null) {
            // The receive listener fires only if the config task has not timed out, or when no
            // hold-up time was set.
            if (controller.tasks.configTask.isTimeoutValid() || controller.tasks.configTask.holdUpTime == 0.0){
                controller.tasks.configTask.stopTask()
                controller.remoteConfigListener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }
        }
        // Stopped unconditionally so a late config still ends the task after its timeout has
        // passed.
        controller.tasks.configTask.stopTask()

        val remoteTimestamp = controller.state.abTestsProjectVersion
        val activeExperiments = config.entries.any { it.active == true }
        if (remoteTimestamp != null) {
            // The stored config is kept only when the timestamp matches and no entry is active; an
            // active entry always forces a reapply.
            if (remoteTimestamp != config.timestamp || activeExperiments) {
                controller.state.applyRemoteConfig(config)
                controller.state.applyExperiments(config.entries)
            }
        } else {
            controller.state.applyRemoteConfig(config)
            controller.state.applyExperiments(config.entries)
        }
        controller.applyUserData(null)
        // The marker is reloaded because applying state may have stored one; the event pass runs
        // only without it.
        if (controller.experimentStorage.tryLoadExperimentMarker() == null)
            controller.applyEvent(null)
    }
}
