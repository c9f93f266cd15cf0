/*
 * Queues a ResetRequestTimerTask; its tracking and activity checks happen only when that task
 * runs.
 */
package app.analytics.bridge

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleRequestTimerTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(ResetRequestTimerTask(sessionController))
    }
}
