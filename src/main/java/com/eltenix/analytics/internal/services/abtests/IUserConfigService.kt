package com.eltenix.analytics.internal.services.abtests

import app.experiment.ExperimentMarker

/**
 * The remote config values the app reads: the involved group's values.
 */
internal interface IUserConfigService {
    val userConfig: Map<String, Any>

    /** Takes the group's value of each of the experiment's parameters; false when one has none. */
    fun toRemoteConfigParameters(marker: ExperimentMarker): Boolean

    fun clearRemoteConfigParameters()
}
