package app.analytics.bridge

/**
 * Reads the tracking availability flag. Reports `true` when the
 * SDK is not initialized yet.
 */
internal class GetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val callback: (Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            // Uninitialized reports true, and the error is still logged after the callback runs.
            callback(true)
            facade.logNotInitialized("getTrackingAvailability")
        } else {
            coreLocal.getTrackingAvailability(callback)
        }
    }
}
