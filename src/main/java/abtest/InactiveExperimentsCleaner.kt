/*
 * Deletes stored state for the given inactive experiments, then resets the controller if one of
 * them matches the involved experiment. The marker is read before the deletion, and null entries
 * never match.
 */
package abtest

import app.experiment.Experiment

internal class InactiveExperimentsCleaner(private val controller: ExperimentController) : (List<Experiment?>) -> Unit {
    override fun invoke(experiments: List<Experiment?>) {
        val involved = controller.involvedExperimentsService.tryLoadExperimentMarker()
        controller.abTestRemoteConfigService.deleteInactiveExperimentsState(experiments)
        // The involved experiment's values and marker go with it.
        if (experiments.any { it != null && it.experimentId == involved?.id }) ExperimentController.resetState(controller)
    }
}
