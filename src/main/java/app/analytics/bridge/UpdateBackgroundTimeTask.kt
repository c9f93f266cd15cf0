package app.analytics.bridge

/**
 * Updates the activity service's last background time.
 */
internal class UpdateBackgroundTimeTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        // This goes through sessionController rather than AnalyticsFacade, so no not-initialized
        // branch applies.
        sessionController.core.activityService.updateLastBackgroundTime()
    }
}
