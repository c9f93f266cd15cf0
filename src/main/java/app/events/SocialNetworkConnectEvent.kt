/*
 * Builds the social-network connect event with code "sc". Its timestamp is fixed when the object
 * is created, so reading json later keeps that time.
 */
package app.events

import org.json.JSONObject

/**
 * The user connected to a social network.
 */
class SocialNetworkConnectEvent(private val sessionId: Long, private val network: String) : Event {
    override val code: String = "sc"
    private val timestamp: Long = System.currentTimeMillis()

    override val json: String
        get() = JSONObject().apply {
            accumulate("code", code)
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("name", network)
        }.toString()
}
