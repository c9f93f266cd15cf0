package com.eltenix.analytics.internal.backend

/**
 * Outcome of fetching the SDK's configuration.
 */
sealed class BackendConfig

/**
 * The configuration the backend sent; a setting it leaves out keeps its default.
 */
data class ConfigEntry(
    /** Most parameters one event may carry. */
    val eventParamsCount: Int = DEFAULT_EVENT_PARAMS_COUNT,
    /** Buffered events that make a send at once. */
    val countForRequest: Int = 50,
    /** Milliseconds between two sends of the buffer. */
    val timeForRequest: Long = 60_000,
    /** Milliseconds in the background after which the next start begins a new session. */
    val sessionTimeout: Long = 600_000,
    /** Milliseconds between two currency accruals. */
    val currencyAccrualInterval: Long = 60_000,
    /** Event codes excluded whole (empty list) or for the names listed. */
    val excludedEvents: Map<String, List<String>> = emptyMap(),
    /** Days after which a user with no session is removed; 0 keeps every user. */
    val userCleaningInterval: Long = 0,
    /** When the transaction history was last reset; a newer one clears the restore mark. */
    val historyResetTimestamp: Long = 0
) : BackendConfig() {
    companion object {
        const val DEFAULT_EVENT_PARAMS_COUNT = 20

        /** The configuration in force until the backend sends one. */
        fun defaultConfiguration(): ConfigEntry = ConfigEntry()
    }
}

/** The backend answered, but not with a configuration. */
object ConfigErr : BackendConfig()

/** The backend could not be reached or answered with an error status. */
object ConfigNoConnection : BackendConfig()
