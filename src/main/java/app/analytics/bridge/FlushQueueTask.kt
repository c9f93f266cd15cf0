/*
 * Its own invoke does no flushing; the flush runs later, when the incoming queue reaches that
 * task.
 */
package app.analytics.bridge

import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Queues a [FlushOnStopTask].
 */
internal class FlushQueueTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(FlushOnStopTask(sessionController))
    }
}
