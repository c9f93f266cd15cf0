package messaging

import events.EventsResult

/**
 * The push notification categories the backend set up for the app; empty when none arrived.
 */
class MessagingConfig : EventsResult {
    val categories: MutableList<MessagingCategory> = ArrayList()

    override fun toString(): String = "MessagingConfig(categories=$categories)"
}
