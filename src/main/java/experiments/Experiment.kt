package experiments

/**
 * One experiment entry of the backend's remote config answer. Parameters and conditions stay JSON
 * array text, the form in which app.experiment.Experiment stores them.
 */
internal data class Experiment(
    val id: Long,
    /** Whether the experiment runs now; null when the backend did not say. */
    val active: Boolean?,
    val creationDate: Long = 0,
    val updateDate: Long = -1,
    val completionDate: Long = 0,
    val isTesting: Boolean = false,
    val parameters: String = "[]",
    val conditions: String = "[]"
)
