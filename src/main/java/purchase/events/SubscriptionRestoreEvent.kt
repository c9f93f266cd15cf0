/*
 * Reports restored subscription purchases as an event with code "sbsr". json turns each
 * PurchaseTransaction into an object holding its productID and transactionIds, and collects these
 * under "transactions". toString prints the same data as nested, tab-indented lines.
 */
package purchase.events

import app.events.Event
import org.json.JSONArray
import org.json.JSONObject

class SubscriptionRestoreEvent(
    private val purchaseList: List<PurchaseTransaction>,
    private val sessionId: Long
) : Event {
    override val code: String = "sbsr"
    private val timestamp: Long = System.currentTimeMillis()
    override val json: String
        get() {
            val json = JSONObject().apply {
                accumulate("code", code)
                accumulate("timestamp", timestamp)
                accumulate("sessionId", sessionId)
                // Always written, so an empty purchaseList yields an empty "transactions" array
                // rather than a missing key.
                val transactionsJson = JSONArray()
                purchaseList.forEach {
                    transactionsJson.put(
                        JSONObject().apply {
                            accumulate("productID", it.productID)
                            accumulate("transactionIds", it.transactionIds)
                        }
                    )
                }
                accumulate("transactions", transactionsJson)
            }
            return json.toString()
        }

    override fun toString(): String = buildString {
        append("\n\t code: ").appendLine(code)
        append("\t timestamp: ").appendLine(timestamp)
        append("\t sessionId: ").appendLine(sessionId)
        // Header lines are printed only when entries follow them. A transaction with no IDs still
        // prints its productID.
        if (purchaseList.isNotEmpty()) append("\t transactions: \n")
        purchaseList.forEach {
            append("\t\t productID: ").appendLine(it.productID)
            if (it.transactionIds.length() != 0) append("\t\t transactionIds: \n")
            for (i in 0 until it.transactionIds.length()) {
                append("\t\t\t ").appendLine(it.transactionIds[i])
            }
        }
    }
}
