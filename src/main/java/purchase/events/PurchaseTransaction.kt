/*
 * Pairs a product ID with its transaction IDs for subscription restore reports.
 */
package purchase.events

import org.json.JSONArray

data class PurchaseTransaction(
    var productID: String,
    var transactionIds: JSONArray
) {
    override fun toString(): String = "Transaction(productID=$productID, transactionIds=$transactionIds)"
}
