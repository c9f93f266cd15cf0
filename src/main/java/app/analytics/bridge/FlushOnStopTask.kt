/*
 * Clears the force-send flag, then sends buffered events through the buffer sender.
 */
package app.analytics.bridge

internal class FlushOnStopTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        sessionController.setForceSend(false)
        sessionController.bufferSender.sendBufferedEvents()
    }
}
