package com.eltenix.analytics.external.abtest

/**
 * Whether the remote config arrived within its hold-up time.
 */
enum class DTDRemoteConfigReceiveResult {
    Success,
    Failure
}
