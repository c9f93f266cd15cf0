package com.eltenix.analytics.internal.queue

import com.eltenix.analytics.internal.logger.Logger
import java.util.concurrent.Executors

/**
 * Runs the SDK's calls one after another, in the order they came, on one background thread.
 */
object QueueManager {
    private val incoming = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "EltenixAnalyticsQueue").apply { isDaemon = true }
    }

    fun runIncoming(block: () -> Unit) {
        incoming.execute {
            try {
                block()
            } catch (e: Exception) {
                Logger.error("Queued call failed", e)
            }
        }
    }
}
