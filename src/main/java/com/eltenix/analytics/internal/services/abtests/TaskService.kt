/*
 * Two timeout waits share one daemon scheduler thread. When a wait's time is up, its block is
 * posted to the incoming queue and runs only if that launch was not stopped or replaced in the
 * meantime. A launch counter tells the launches apart.
 */
package com.eltenix.analytics.internal.services.abtests

import com.eltenix.analytics.internal.queue.QueueManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * The config wait and the activation (offer) wait, with their hold-up times in seconds.
 */
internal class TaskService(configHoldUpTime: Double, activationHoldUpTime: Double) : ITaskService {
    private val configTask = TimeoutTask(configHoldUpTime)
    private val activationTask = TimeoutTask(activationHoldUpTime)

    override fun getConfigTask(): ITimeoutTask = configTask

    override fun getActivationTask(): ITimeoutTask = activationTask

    companion object {
        val scheduler = Executors.newSingleThreadScheduledExecutor { runnable ->
            Thread(runnable, "EltenixAbTestTimer").apply { isDaemon = true }
        }
    }
}

internal class TimeoutTask(private val holdUpTime: Double) : ITimeoutTask {
    /**
     * Each stop bumps this, so a callback belongs only to the launch it captured.
     */
    private var launches = 0
    private var deadline = 0L
    private var timer: ScheduledFuture<*>? = null

    @Synchronized
    override fun isTimeoutValid(): Boolean = timer != null && System.currentTimeMillis() < deadline

    override fun getHoldUpTime(): Double = holdUpTime

    @Synchronized
    override fun launchTask(onTimeout: () -> Unit) {
        // Ends any earlier launch first.
        stopTask()
        val launch = launches
        // Converts seconds to milliseconds, cut to whole ms: 2.5 gives 2500.
        val delay = (holdUpTime * 1000).toLong()
        deadline = System.currentTimeMillis() + delay
        timer = TaskService.scheduler.schedule({
            // Cancelling cannot recall a callback that is already queued, so the launch check
            // turns a stale one into a no-op.
            QueueManager.runIncoming { if (endLaunch(launch)) onTimeout() }
        }, delay, TimeUnit.MILLISECONDS)
    }

    @Synchronized
    override fun stopTask() {
        timer?.cancel(false)
        timer = null
        launches++
    }

    /** True when the launch is still the current one, which then ends. */
    @Synchronized
    private fun endLaunch(launch: Int): Boolean = (launch == launches).also { if (it) stopTask() }
}
