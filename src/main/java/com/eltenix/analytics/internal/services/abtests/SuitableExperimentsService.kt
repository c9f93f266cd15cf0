package com.eltenix.analytics.internal.services.abtests

import app.experiment.AudienceState
import app.experiment.ConditionMatcher
import app.experiment.Experiment
import app.experiment.ServiceTarget
import com.eltenix.analytics.internal.domain.EventObject
import org.json.JSONException
import org.json.JSONObject

/**
 * An experiment is suitable when its audience conditions (code "di", "backend" or "pl") hold for
 * the audience state, and its event conditions, if it has any, hold for the event: the event's code
 * is one of theirs and every condition with that code holds for the event's JSON.
 */
internal class SuitableExperimentsService(private val storage: AbTestStorage) : ISuitableExperimentsService {
    override val suitableExperiments: List<Long> get() = storage.state.suitable.toList()

    override fun searchSuitableExperiments(event: EventObject?): List<Long> {
        val state = storage.state
        val excluded = state.suitable + state.processed + storage.statuses().map { it.experimentId }
        val json = try {
            event?.let { JSONObject(it.json) }
        } catch (e: JSONException) {
            null
        }
        return storage.experiments()
            .filter { it.experimentId !in excluded && audienceHolds(it) && eventHolds(it, event?.code, json) }
            .map { it.experimentId }
    }

    override fun addSuitableExperiments(ids: List<Long>) {
        storage.state.suitable.addAll(ids.filter { it !in storage.state.suitable })
    }

    override fun markAsProcessed(ids: List<Long>) {
        storage.state.suitable.removeAll(ids)
        storage.state.processed.addAll(ids)
    }

    override fun clearTemporaryProcessedExperiments() {
        storage.state.processed.clear()
    }

    /** The user data stays as the backend last sent it until a state brings new user data. */
    override fun updateActiveAudienceState(state: AudienceState) {
        ServiceTarget.values().forEach { target ->
            val json = state.toJson(target)
            if (target != ServiceTarget.BACKEND || json.length() > 0) storage.state.audience[target] = json
        }
    }

    override fun removeAudienceCheckMarks() {
        storage.state.audienceChecks.clear()
    }

    private fun audienceHolds(experiment: Experiment): Boolean =
        storage.state.audienceChecks.getOrPut(experiment.experimentId) {
            experiment.conditions.all { condition ->
                val target = targetOf(condition.code) ?: return@all true
                ConditionMatcher.holds(condition, storage.state.audience[target] ?: JSONObject())
            }
        }

    private fun eventHolds(experiment: Experiment, code: String?, json: JSONObject?): Boolean {
        val conditions = experiment.conditions.filter { targetOf(it.code) == null }
        if (conditions.isEmpty()) return true
        if (json == null || conditions.none { it.code == code }) return false
        return conditions.filter { it.code == code }.all { ConditionMatcher.holds(it, json) }
    }

    private fun targetOf(code: String) = ServiceTarget.values().firstOrNull { it.target == code }
}
