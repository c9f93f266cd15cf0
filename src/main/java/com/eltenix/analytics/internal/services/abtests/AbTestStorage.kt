package com.eltenix.analytics.internal.services.abtests

import android.content.Context
import app.experiment.AbTestsProject
import app.experiment.Experiment
import app.experiment.ExperimentMarker
import app.experiment.ExperimentStatus
import app.experiment.ServiceTarget
import app.version.ParamsHolder
import com.eltenix.analytics.internal.storage.ModelRepository
import org.json.JSONObject

/**
 * The current user's A/B state. Its stored part (the project, the experiments and their statuses)
 * lives in the user's own database; the rest (the audience, the pending, processed and cached
 * experiments, the applied group values) lasts while the SDK runs for this user.
 */
internal class AbTestStorage(private val context: Context, private val currentUserKey: () -> Long) {
    class State(val repository: ModelRepository) {
        val audience = mutableMapOf<ServiceTarget, JSONObject>()
        val audienceChecks = mutableMapOf<Long, Boolean>()
        val suitable = mutableListOf<Long>()
        val processed = mutableSetOf<Long>()
        var cachedMarker: ExperimentMarker? = null
        var activeStarted = false
        val config = ParamsHolder()
        var experiments: List<Experiment>? = null
    }

    @Volatile
    var state = State(repositoryOf(currentUserKey()))
        private set

    val repository: ModelRepository get() = state.repository

    /** Leaves the previous user's state for the current user's. */
    fun create() {
        repository.close()
        state = State(repositoryOf(currentUserKey()))
    }

    fun experiments(): List<Experiment> =
        state.experiments ?: repository.loadAll { Experiment() }.also { state.experiments = it }

    fun project(): AbTestsProject? = repository.loadAll { AbTestsProject() }.firstOrNull()

    fun statuses(from: ModelRepository = repository): List<ExperimentStatus> = from.loadAll { ExperimentStatus() }

    fun involved(from: ModelRepository = repository): ExperimentMarker? =
        statuses(from).firstOrNull { it.status == ExperimentStatus.INVOLVED }?.let { ExperimentMarker(it.experimentId, it.group) }

    /** The stored marker of another user. */
    fun involvedOf(userKey: Long): ExperimentMarker? = repositoryOf(userKey).let { other ->
        involved(other).also { other.close() }
    }

    private fun repositoryOf(userKey: Long) = ModelRepository(context, "eltenix_abtest_$userKey.db")
}
