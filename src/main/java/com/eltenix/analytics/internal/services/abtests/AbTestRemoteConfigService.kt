/*
 * Keeps the stored A/B data in step with the backend through one AbTestStorage. The project row
 * holds the config timestamp and user properties. Experiments are upserted from the backend list,
 * and experiments that vanish or expire are deleted along with their statuses. Each change to the
 * experiment rows clears storage.state.experiments, so no earlier list stays in state.
 */
package com.eltenix.analytics.internal.services.abtests

import app.experiment.AbTestsProject
import app.experiment.Experiment
import app.experiment.ExperimentStatus
import backend.model.UserDataResponse
import backend.model.UserProperties
import org.json.JSONArray
import parsing.ParameterReader

internal class AbTestRemoteConfigService(private val storage: AbTestStorage) : IAbTestRemoteConfigService {
    /** Told which stored experiments are gone; the start points it at InactiveExperimentsCleaner. */
    var inactiveExperimentsHandler: ((List<Experiment?>) -> Unit)? = null

    override val abTestsProjectVersion: Long? get() = storage.project()?.version
    override val userProperties: UserProperties? get() = storage.project()?.userProperties

    override fun applyRemoteConfig(config: UserDataResponse) {
        // Insert is chosen when idKey is still -1, meaning the row was never stored; otherwise the
        // existing row is updated.
        val project = storage.project() ?: AbTestsProject()
        project.version = config.timestamp
        project.userProperties = config.properties
        if (project.idKey == -1L) storage.repository.insert(project) else storage.repository.update(project)
    }

    override fun applyExperiments(entries: List<experiments.Experiment>) {
        val stored = storage.experiments()
        // Only entries whose active is exactly true are kept; a null counts as inactive.
        val active = entries.filter { it.active == true }
        for (entry in active) {
            val experiment = Experiment(
                experimentId = entry.id, creationDate = entry.creationDate, updateDate = entry.updateDate,
                completionDate = entry.completionDate, isTesting = entry.isTesting,
                parameters = ParameterReader().read(JSONArray(entry.parameters)),
                conditions = Experiment.PARSER.parseConditions(entry.conditions)
            )
            // Matched by experiment id. An update reuses the stored row's idKey, so that row is
            // overwritten rather than a second one added.
            val old = stored.firstOrNull { it.experimentId == entry.id }
            if (old == null) storage.repository.insert(experiment)
            else storage.repository.update(experiment.also { it.idKey = old.idKey })
        }
        storage.state.experiments = null
        storage.state.audienceChecks.clear()
        // Stored but not in the active list counts as gone. Example: stored 1, 2, 3 and active 2,
        // 4 gives gone 1 and 3, while 4 is inserted.
        val gone = stored.filter { old -> active.none { it.id == old.experimentId } }
        if (gone.isNotEmpty()) inactiveExperimentsHandler?.invoke(gone)
    }

    override fun deleteExpiredExperiments() {
        val now = System.currentTimeMillis()
        // completionDate in 1 until now skips 0 (no completion set) and counts only dates strictly
        // before now.
        deleteInactiveExperimentsState(storage.experiments().filter { it.completionDate in 1 until now })
    }

    override fun deleteInactiveExperimentsState(experiments: List<Experiment?>) {
        val ids = experiments.filterNotNull().map { it.experimentId }
        // With nothing to remove, it returns before touching rows or state.
        if (ids.isEmpty()) return
        experiments.filterNotNull().forEach { storage.repository.delete(it) }
        // Status rows are removed only for the ids of the experiments just deleted.
        storage.statuses().filter { it.experimentId in ids }.forEach { storage.repository.delete(it) }
        storage.state.experiments = null
    }

    override fun markAsRefused(ids: List<Long>) {
        // Refused ids leave the suitable set, and each call inserts one REFUSED status per id
        // without checking for an existing row.
        storage.state.suitable.removeAll(ids)
        ids.forEach { storage.repository.insert(ExperimentStatus(experimentId = it, status = ExperimentStatus.REFUSED)) }
    }

    override fun createExperimentState() {
        storage.create()
    }
}
