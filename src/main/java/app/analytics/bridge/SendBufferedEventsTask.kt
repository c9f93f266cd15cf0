/*
 * Asks the session controller to send buffered events, leaving the force-send flag alone.
 */
package app.analytics.bridge

internal class SendBufferedEventsTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        sessionController.sendBufferedEvents()
    }
}
