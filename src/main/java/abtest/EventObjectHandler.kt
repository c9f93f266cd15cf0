/*
 * Passes each incoming event object straight to the controller's onEventReceived.
 */
package abtest

import com.eltenix.analytics.internal.domain.EventObject

internal class EventObjectHandler(private val controller: ExperimentController) : (EventObject) -> Unit {

    override fun invoke(eventObject: EventObject) {
        controller.onEventReceived(eventObject)
    }
}
