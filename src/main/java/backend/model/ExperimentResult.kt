/*
 * Sealed base for experiment outcomes; fetchOffer and getExperiments return it.
 */
package backend.model

sealed class ExperimentResult
