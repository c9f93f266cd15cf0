/*
 * Describes a subscription payment as an event with code "sbs", carrying the same fields as the
 * real-payment event. json builds a new JSONObject from the fields each time it is read. toString
 * renders the fields as tab-indented lines.
 */
package purchase.events

import app.events.Event
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionEvent(
    private val sessionId: Long,
    private val level: Int,
    private val price: Double,
    private val orderId: String,
    private val productId: String,
    private val currencyCode: String,
    private val inProgress: List<String>?
) : Event {
    override val code: String = "sbs"
    /**
     * Set when the object is created, so repeated json reads all share one timestamp.
     */
    private val timestamp: Long = System.currentTimeMillis()
    override val json: String
        get() {
            val json = JSONObject().apply {
                accumulate("code", code)
                accumulate("timestamp", timestamp)
                accumulate("sessionId", sessionId)
                accumulate("level", level)
                accumulate("price", price)
                accumulate("orderId", orderId)
                accumulate("productId", productId)
                accumulate("currencyCode", currencyCode)
                // A null or empty inProgress list leaves the key out of the JSON entirely.
                // Otherwise each string becomes one array element, in list order.
                if (inProgress != null && inProgress.isNotEmpty()) {
                    val arrayJson = JSONArray()
                    inProgress.forEach {
                        arrayJson.put(it)
                    }
                    accumulate("inProgress", arrayJson)
                }
            }

            return json.toString()
        }


    /**
     * The field order here differs from json, with level printed before sessionId.
     */
    override fun toString(): String = buildString {
        append("\n\t code: ").appendLine(code)
        append("\t timestamp: ").appendLine(timestamp)
        append("\t level: ").appendLine(level)
        append("\t sessionId: ").appendLine(sessionId)
        append("\t price: ").appendLine(price)
        append("\t orderId: ").appendLine(orderId)
        append("\t productId: ").appendLine(productId)
        append("\t currencyCode: ").appendLine(currencyCode)
        if (inProgress != null && inProgress.isNotEmpty()) {
            append("\t inProgress: ").appendLine(inProgress)
        }
    }
}
