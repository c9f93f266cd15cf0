package app.experiment

/**
 * The experiments an offer was asked for.
 */
internal data class SuitableExperiments(val ids: List<Long>)
