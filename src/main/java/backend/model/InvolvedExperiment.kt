/*
 * Immutable pair of experiment id and group, with value-based equality from the data class.
 */
package backend.model

data class InvolvedExperiment(
    val id: Long,
    val group: String
)
