package app.analytics.bridge

import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.queue.QueueManager

/**
 * Hands the received [ConfigEntry] to the incoming queue for
 * application via [ApplyConfigTask].
 */
internal class ConfigReceiver(
    private val sessionController: SessionController
) : (ConfigEntry) -> Unit {

    override fun invoke(config: ConfigEntry) {
        // The entry is not applied here. ApplyConfigTask applies it once the incoming queue runs
        // it.
        QueueManager.runIncoming(ApplyConfigTask(sessionController, config))
    }
}
