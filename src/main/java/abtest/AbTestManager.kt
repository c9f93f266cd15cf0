/*
 * Forwards A/B test calls to the engine stored by initialize, queuing most of them on the
 * QueueManager incoming queue. Before initialize, applyConfig and resetConfig log an error, start
 * and stop calls do nothing, and getConfig returns an empty map. initialize also registers a
 * lifecycle listener that stops activity on background and starts it on foreground.
 */
package abtest

import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.ILifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Internal class
 */
internal class AbTestManager() : AbTestApi {

    companion object {
        private fun AbTestManager.logNotInitialized(methodName: String) {
            Logger.error("In the $methodName method error has occurred: The SDK is not initialized yet!", null)
        }
    }

    private var logic: AbTestEngine? = null

    override fun initialize(abTestLogic: AbTestEngine, lifecycleRepository: ILifecycleRepository) {
        logic = abTestLogic
        lifecycleRepository.addLifeCycleListener(lifecycleListener)
    }

    override fun applyConfig() {
        QueueManager.runIncoming {
            if (logic == null) {
                logNotInitialized("applyConfig")
            } else {
                logic?.applyConfig()
            }
        }
    }

    override fun resetConfig(){
        QueueManager.runIncoming {
            if (logic == null) {
                logNotInitialized("resetConfig")
            } else {
                logic?.resetConfig()
            }
        }
    }

    override fun getConfig(): Map<String, Any?> {
        // Runs on the caller's thread rather than the queue, so it can read the engine before
        // queued calls have run.
        return logic?.getConfig() ?: emptyMap()
    }

    override fun startActivity() {
        QueueManager.runIncoming {
            logic?.startActivity()
        }
    }

    override fun stopActivity() {
        QueueManager.runIncoming {
            logic?.stopActivity()
        }
    }

    inner class LifecycleListener : ILifecycle {
        override fun onEnterBackground() {
            QueueManager.runIncoming {
                logic?.stopActivity()
            }
        }

        override fun onEnterForeground() {
            QueueManager.runIncoming {
                logic?.startActivity()
            }
        }
    }

    /**
     * Built at construction, so it exists when initialize registers it; its callbacks read logic
     * only when they fire.
     */
    private val lifecycleListener = LifecycleListener()
}
