/*
 * Updates the audience with fetched user data, then rechecks events unless an experiment marker is
 * already stored.
 */
package abtest

import backend.model.UserData

internal class UserDataHandler(private val controller: ExperimentController) : (UserData) -> Unit {

    override fun invoke(data: UserData) {
        controller.updateAudience(data)
        if (controller.involvedExperimentsService.tryLoadExperimentMarker() == null)
            controller.onEventReceived(null)
    }
}
