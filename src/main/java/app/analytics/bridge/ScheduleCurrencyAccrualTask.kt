/*
 * Queues a CurrencyAccrualTick when invoked, so the accrual runs later on the incoming queue.
 */
package app.analytics.bridge

import com.eltenix.analytics.internal.queue.QueueManager

internal class ScheduleCurrencyAccrualTask(
    private val sessionController: SessionController
) : () -> Unit {

    override fun invoke() {
        QueueManager.runIncoming(CurrencyAccrualTick(sessionController))
    }
}
