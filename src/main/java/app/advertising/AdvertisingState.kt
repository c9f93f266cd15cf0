package app.advertising

sealed class AdvertisingState {

    object Unavailable: AdvertisingState()

    object Pending: AdvertisingState()

    object Disabled: AdvertisingState()

    object Limited: AdvertisingState()

    object Unknown: AdvertisingState()

    object Ready: AdvertisingState()

    /**
     * token may be null while the limit tracking flag is still reported.
     */
    data class GoogleAdvertisingId(val token: String?, val isLimitAdTrackingEnabled: Boolean): AdvertisingState()
}
