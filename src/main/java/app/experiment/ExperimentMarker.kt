package app.experiment

/**
 * The experiment the user is involved in and the group the backend gave them.
 */
data class ExperimentMarker(val id: Long, val group: String)
