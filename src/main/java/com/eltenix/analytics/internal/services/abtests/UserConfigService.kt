/*
 * Puts the involved group's value of each parameter into the shared params holder that the app
 * reads.
 */
package com.eltenix.analytics.internal.services.abtests

import app.experiment.ExperimentMarker

internal class UserConfigService(private val storage: AbTestStorage) : IUserConfigService {
    override val userConfig: Map<String, Any> get() = storage.state.config.params

    override fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean {
        val experiment = storage.experiments().firstOrNull { it.experimentId == marker.id } ?: return false
        // The return inside associate leaves the method, so one missing value keeps the old params
        // unchanged.
        storage.state.config.params = experiment.parameters.associate { it.key to (it.values[marker.group] ?: return false) }
        return true
    }

    override fun clearRemoteConfigParameters() {
        storage.state.config.params = emptyMap()
    }
}
