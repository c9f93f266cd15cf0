/*
 * Applies a received user-data config on the queue: it may first report success to the listener,
 * then stores config and experiments, then refreshes audience and event handling.
 */
package abtest

import backend.model.UserDataResponse
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult

internal class ApplyConfigAction(
    private val controller: ExperimentController,
    private val config: UserDataResponse
) : () -> Unit {

    override fun invoke() {
        // Success is reported only with no stored experiment marker and a config task still inside
        // its timeout or with zero hold-up time.
        if (controller.involvedExperimentsService.tryLoadExperimentMarker() == null) {
            if (controller.taskService.configTask.isTimeoutValid() || controller.taskService.configTask.holdUpTime == 0.0){
                controller.taskService.configTask.stopTask()
                controller.listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }
        }
        controller.taskService.configTask.stopTask()

        val remoteTimestamp = controller.abTestRemoteConfigService.abTestsProjectVersion
        val activeExperiments = config.entries.any { it.active == true }
        // With a stored project version the config is reapplied only if its timestamp differs or
        // an experiment is active; with none it is always applied.
        if (remoteTimestamp != null) {
            if (remoteTimestamp != config.timestamp || activeExperiments) {
                controller.abTestRemoteConfigService.applyRemoteConfig(config)
                controller.abTestRemoteConfigService.applyExperiments(config.entries)
            }
        } else {
            controller.abTestRemoteConfigService.applyRemoteConfig(config)
            controller.abTestRemoteConfigService.applyExperiments(config.entries)
        }
        controller.updateAudience(null)
        if (controller.involvedExperimentsService.tryLoadExperimentMarker() == null)
            controller.onEventReceived(null)
    }
}
