package app.analytics.bridge

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.validator.Validator
import com.eltenix.analytics.internal.validator.ValidatorRules

/**
 * Holds the config in force and whether the user allows tracking.
 */
internal class ConfigManager {
    var config: ConfigEntry = ConfigEntry.defaultConfiguration()
        private set

    @Volatile
    var trackingAvailable = true

    /** The stored users are cleaned when the new config brings another cleaning interval. */
    fun checkIfNeedRemoveUsersData(entry: ConfigEntry): Boolean =
        entry.userCleaningInterval > 0 && entry.userCleaningInterval != config.userCleaningInterval

    fun applyConfig(entry: ConfigEntry) {
        config = entry
        Validator.excludedEvents = entry.excludedEvents
        ValidatorRules.eventParamsLimit = entry.eventParamsCount
    }
}
