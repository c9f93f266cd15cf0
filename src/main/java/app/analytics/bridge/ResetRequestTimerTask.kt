/*
 * Resets the request timer only while tracking is available and the activity tracker is active;
 * otherwise does nothing.
 */
package app.analytics.bridge

internal class ResetRequestTimerTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        if (sessionController.configManager.trackingAvailable && sessionController.activityTracker.isActive) {
            sessionController.timerManager.resetRequestTimer()
        }
    }
}
