package com.eltenix.analytics.internal.platform

/** What reading the advertising id gave: the id, or why there is none. */
sealed class AdvertisingIdResult {
    data class AdvertisingId(val id: String?, val isLimitAdTrackingEnabled: Boolean) : AdvertisingIdResult()
    object GooglePlayServiceConnectionFailed : AdvertisingIdResult()
    object CalledOnMainThread : AdvertisingIdResult()
    object GooglePlayNotInstalled : AdvertisingIdResult()
    object GooglePlayRecoverableError : AdvertisingIdResult()
    object AdvertisingIdClientLibraryNotFound : AdvertisingIdResult()
    object UnhandledException : AdvertisingIdResult()
}
