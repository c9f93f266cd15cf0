package com.eltenix.analytics.internal.services.abtests

import app.experiment.AudienceState
import com.eltenix.analytics.internal.domain.EventObject

/**
 * Matches the stored experiments against the audience and the events.
 */
internal interface ISuitableExperimentsService {
    /** The experiments an offer is pending for. */
    val suitableExperiments: List<Long>

    /** The experiments whose conditions hold, other than those pending, processed, refused or involved. */
    fun searchSuitableExperiments(event: EventObject?): List<Long>

    fun addSuitableExperiments(ids: List<Long>)

    /** Ends the experiments' offers; they are not offered again while this user's state lasts. */
    fun markAsProcessed(ids: List<Long>)

    fun clearTemporaryProcessedExperiments()

    fun updateActiveAudienceState(state: AudienceState)

    /** Forgets which experiments' audience conditions were checked, so they are checked again. */
    fun removeAudienceCheckMarks()
}
