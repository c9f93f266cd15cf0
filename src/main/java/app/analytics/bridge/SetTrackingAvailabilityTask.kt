/*
 * Passes the tracking flag to core as given, with no validation step; when core is null the value
 * is not stored and only an error is logged.
 */
package app.analytics.bridge

internal class SetTrackingAvailabilityTask(
    private val facade: AnalyticsFacade,
    private val available: Boolean
) : () -> Unit {

    override fun invoke() {
        val coreLocal = facade.core
        if (coreLocal == null) {
            facade.logNotInitialized("setTrackingAvailability")
        } else {
            coreLocal.setTrackingAvailability(available)
        }
    }
}
