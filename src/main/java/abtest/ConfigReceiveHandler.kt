/*
 * Queues an ApplyConfigAction for each received config instead of applying it on the calling
 * thread.
 */
package abtest

import backend.model.UserDataResponse
import com.eltenix.analytics.internal.queue.QueueManager

internal class ConfigReceiveHandler(private val controller: ExperimentController) : (UserDataResponse) -> Unit{

    override fun invoke(config: UserDataResponse) {
        QueueManager.runIncoming(ApplyConfigAction(controller, config))
    }
}
