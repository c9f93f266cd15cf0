/*
 * Payload-free ExperimentResult singleton that fetchOffer or getExperiments may return for
 * failure.
 */
package backend.model

object ExperimentsFailure : ExperimentResult()
