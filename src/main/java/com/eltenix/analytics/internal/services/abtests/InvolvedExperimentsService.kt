/*
 * Keeps the joined experiment's marker in memory (cached) and as an INVOLVED status row in the
 * user's database (stored). Activating copies the cache into a row, and loading prefers the row.
 * The started flag lives only in memory.
 */
package com.eltenix.analytics.internal.services.abtests

import app.experiment.ExperimentMarker
import app.experiment.ExperimentStatus
import com.eltenix.analytics.internal.domain.User

internal class InvolvedExperimentsService(private val storage: AbTestStorage) : IInvolvedExperimentsService {
    override val cacheExperimentMarker: ExperimentMarker? get() = storage.state.cachedMarker
    override val isActiveExperimentStarted: Boolean get() = storage.state.activeStarted
    override val isMarkedExperimentFound: Boolean get() = storage.involved() != null

    override fun cacheExperimentMarker(marker: ExperimentMarker?) {
        storage.state.cachedMarker = marker
    }

    override fun activateExperimentMarker() {
        // Nothing is stored or cleared when no marker is cached.
        val marker = storage.state.cachedMarker ?: return
        // Older INVOLVED rows are removed first, because involved() takes the first one by row id
        // and a leftover would win over the new one.
        clearStored()
        storage.repository.insert(ExperimentStatus(experimentId = marker.id, status = ExperimentStatus.INVOLVED, group = marker.group))
    }

    override fun tryLoadExperimentMarker(): ExperimentMarker? = storage.involved() ?: storage.state.cachedMarker

    override fun clearExperimentMarker() {
        storage.state.cachedMarker = null
        clearStored()
    }

    override fun startActiveExperiment() {
        storage.state.activeStarted = true
    }

    override fun stopActiveExperiment() {
        storage.state.activeStarted = false
    }

    override fun isUserHasInvolvedGroup(user: User): Boolean = storage.involvedOf(user.idKey) != null

    private fun clearStored() {
        storage.statuses().filter { it.status == ExperimentStatus.INVOLVED }.forEach { storage.repository.delete(it) }
    }
}
