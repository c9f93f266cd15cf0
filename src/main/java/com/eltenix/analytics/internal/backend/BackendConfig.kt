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
    val eventParamsCount: Int = DEFAULT_EVENT_PARAMS_COUNT
) : BackendConfig() {
    companion object {
        const val DEFAULT_EVENT_PARAMS_COUNT = 20

        /** The configuration in force until the backend sends one. */
        fun setDefaultConfiguration(): ConfigEntry = ConfigEntry()
    }
}

/** The backend answered, but not with a configuration. */
object ConfigErr : BackendConfig()

/** The backend could not be reached or answered with an error status. */
object ConfigNoConnection : BackendConfig()
