package com.eltenix.analytics.internal.services.abtests

import app.experiment.Experiment
import backend.model.UserDataResponse
import backend.model.UserProperties

/**
 * The user's stored remote config: the project (its version and user properties), the experiments
 * and what became of them.
 */
internal interface IAbTestRemoteConfigService {
    /** The stored remote config's timestamp; null before the first one. */
    val abTestsProjectVersion: Long?
    val userProperties: UserProperties?

    fun applyRemoteConfig(config: UserDataResponse)

    /** Stores the active entries; stored experiments that are no longer among them go to the cleaner. */
    fun applyExperiments(entries: List<experiments.Experiment>)

    fun deleteExpiredExperiments()

    fun deleteInactiveExperimentsState(experiments: List<Experiment?>)

    /** Keeps that the backend refused these experiments, so they are not offered again. */
    fun markAsRefused(ids: List<Long>)

    /** Switches the A/B state to the current user's. */
    fun createExperimentState()
}
