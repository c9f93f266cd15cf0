/*
 * Payload-free ExperimentResult singleton for the not-ready case, compared by identity.
 */
package backend.model

object ExperimentsNotReady : ExperimentResult()
