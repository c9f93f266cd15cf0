package app.analytics.bridge

/**
 * Runs when a new session begins: sends what the earlier session left in the buffer.
 */
internal class PendingSendTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        sessionController.sendBufferedEvents()
    }
}
