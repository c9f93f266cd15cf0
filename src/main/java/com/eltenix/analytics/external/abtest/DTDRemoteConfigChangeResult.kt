package com.eltenix.analytics.external.abtest

/**
 * Whether an experiment's group values were applied to the remote config.
 */
enum class DTDRemoteConfigChangeResult {
    Success,
    Failure
}
