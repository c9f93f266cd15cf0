package app.analytics.bridge

/**
 * Sets the force-send flag and sends the buffered events.
 * [FlushOnStopTask] clears the flag again.
 */
internal class ForceSendTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        // The flag is set before sending, so this send runs with force-send on.
        sessionController.setForceSend(true)
        sessionController.sendBufferedEvents()
    }
}
