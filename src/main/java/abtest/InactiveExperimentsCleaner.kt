package abtest

import app.experiment.Experiment

internal class InactiveExperimentsCleaner(private val controller: ExperimentController) : (List<Experiment?>) -> Unit {
    override fun invoke(experiments: List<Experiment?>) {
        // Drops stored state for the experiments passed in, which may contain nulls.
        controller.abTestRemoteConfigService.deleteInactiveExperimentsState(experiments)
    }
}
