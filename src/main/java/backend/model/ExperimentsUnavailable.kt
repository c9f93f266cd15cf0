/*
 * Payload-free ExperimentResult singleton for the unavailable case; it carries no data.
 */
package backend.model

object ExperimentsUnavailable : ExperimentResult()
