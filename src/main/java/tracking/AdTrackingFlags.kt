package tracking

/**
 * The user's "limit ad tracking" choice as last reported with the advertising id; false until one
 * has been read.
 */
object AdTrackingFlags {
    @Volatile
    var isLimitAdTrackingEnabled: Boolean = false
}
