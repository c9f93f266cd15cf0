package com.eltenix.analytics.internal.services.abtests

import app.experiment.ExperimentMarker
import com.eltenix.analytics.internal.domain.User

/**
 * The experiment the user takes part in: the marker of an offer accepted (cached) and, once the
 * app applied it, stored.
 */
internal interface IInvolvedExperimentsService {
    val cacheExperimentMarker: ExperimentMarker?
    val isActiveExperimentStarted: Boolean

    /** Whether a stored (applied) marker exists. */
    val isMarkedExperimentFound: Boolean

    fun cacheExperimentMarker(marker: ExperimentMarker?)

    /** Stores the cached marker. */
    fun activateExperimentMarker()

    /** The stored marker, else the cached one. */
    fun tryLoadExperimentMarker(): ExperimentMarker?

    fun clearExperimentMarker()

    fun startActiveExperiment()

    fun stopActiveExperiment()

    fun isUserHasInvolvedGroup(user: User): Boolean
}
