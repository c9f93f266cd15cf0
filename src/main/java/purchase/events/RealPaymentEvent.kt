/*
 * Describes a real-currency payment as an event with code "rp". The json getter builds a fresh
 * JSONObject from the fields on every read. toString gives a tab-indented, multi-line dump of the
 * same fields.
 */
package purchase.events

import app.events.Event
import org.json.JSONArray
import org.json.JSONObject

class RealPaymentEvent(
    private val sessionId: Long,
    private val level: Int,
    private val price: Double,
    private val orderId: String,
    private val productId: String,
    private val currencyCode: String,
    private val inProgress: List<String>?
) : Event {
    override val code: String = "rp"
    /**
     * Captured once at construction, so every json read and every toString carries the creation
     * time, not the time of serialization.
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
                // The inProgress key appears only for a non-null, non-empty list, and null and
                // empty both omit it. Otherwise each string becomes one array element, in list
                // order.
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
     * Lists the fields in a different order from json, with level before sessionId. inProgress is
     * printed through the list's own toString.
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
