package app.analytics.bridge

import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Queues a [PendingSendTask] for the session controller.
 */
internal class QueueSessionTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        // The send itself runs later, when the incoming queue reaches it.
        QueueManager.runIncoming(PendingSendTask(sessionController))
    }
}
