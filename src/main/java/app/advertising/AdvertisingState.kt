/*
 * Models the possible results as a sealed hierarchy: six singleton states that carry no data, and
 * one data class holding a nullable token and a limit-ad-tracking flag.
 */
package app.advertising

sealed class AdvertisingState {

    object ConnectionFailed: AdvertisingState()

    object CalledOnMainThread: AdvertisingState()

    object PlayServicesNotAvailable: AdvertisingState()

    object PlayServicesRepairable: AdvertisingState()

    object ClientLibraryNotFound: AdvertisingState()

    object UnhandledException: AdvertisingState()

    data class GoogleAdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean): AdvertisingState()
}
