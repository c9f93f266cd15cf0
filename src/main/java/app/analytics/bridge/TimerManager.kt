package app.analytics.bridge

import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The request timer sends the buffered events when it fires and is then set again while tracking
 * is available and the app is active; the currency accrual timer ticks at its own interval.
 */
internal class TimerManager(private val sessionController: SessionController) {
    private val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
        Thread(runnable, "EltenixAnalyticsTimer").apply { isDaemon = true }
    }
    private var requestTimer: ScheduledFuture<*>? = null
    private var currencyAccrualTimer: ScheduledFuture<*>? = null

    @Synchronized
    fun resetTimers() {
        resetRequestTimer()
        currencyAccrualTimer?.cancel(false)
        val interval = sessionController.configManager.config.currencyAccrualInterval
        currencyAccrualTimer = scheduler.scheduleWithFixedDelay(
            { ScheduleCurrencyAccrualTask(sessionController).invoke() }, interval, interval, TimeUnit.MILLISECONDS
        )
    }

    @Synchronized
    fun resetRequestTimer() {
        requestTimer?.cancel(false)
        requestTimer = scheduler.schedule({
            QueueManager.runIncoming(SendBufferedEventsTask(sessionController))
            ScheduleRequestTimerTask(sessionController).invoke()
        }, sessionController.configManager.config.timeForRequest, TimeUnit.MILLISECONDS)
    }
}
