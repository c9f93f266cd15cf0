/*
 * Plain class, not a data class, so equality is identity; experiments starts empty and is
 * replaceable.
 */
package backend.model

class ExperimentsResult() : ExperimentResult() {

    var experiments: List<InvolvedExperiment> = listOf()
}
