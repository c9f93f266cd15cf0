/*
 * Parses the json string of several purchase events and checks each field and its code: rp for a
 * real payment, sbs for a subscription, sbsr for a subscription restore and vp for a virtual
 * purchase. Constructor arguments go by position, so the asserted values show which slot feeds
 * which key.
 */
package purchase.events

import app.events.Resources
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseEventJsonTest {

    @Test
    fun realPaymentAndSubscriptionCarryThePayment() {
        // In order: session 5, level 2, price 1.99, order o1, product p1, currency USD and an
        // in-progress list holding quest.
        val payment = JSONObject(RealPaymentEvent(5, 2, 1.99, "o1", "p1", "USD", listOf("quest")).json)
        assertEquals(listOf("rp", 5L, 2, 1.99, "o1", "p1", "USD", "quest"), listOf(payment.getString("code"),
            payment.getLong("sessionId"), payment.getInt("level"), payment.getDouble("price"), payment.getString("orderId"),
            payment.getString("productId"), payment.getString("currencyCode"), payment.getJSONArray("inProgress")[0]))
        val subscription = JSONObject(SubscriptionEvent(5, 2, 4.5, "o2", "p2", "EUR", emptyList()).json)
        assertEquals(listOf("sbs", "o2", 4.5), listOf(subscription.getString("code"), subscription.getString("orderId"),
            subscription.getDouble("price")))
        // An empty in-progress list leaves the key out instead of writing an empty array.
        assertFalse(subscription.has("inProgress"))
    }

    @Test
    fun subscriptionRestoreListsEachProductsTransactions() {
        val json = JSONObject(SubscriptionRestoreEvent(
            listOf(PurchaseTransaction("p1", JSONArray(listOf("t1", "t2")))), 8).json)
        assertEquals("sbsr", json.getString("code"))
        assertEquals(8L, json.getLong("sessionId"))
        val transaction = json.getJSONArray("transactions").getJSONObject(0)
        assertEquals("p1", transaction.getString("productID"))
        // transactionIds keeps the given JSONArray's values in their order.
        assertEquals("[\"t1\",\"t2\"]", transaction.getJSONArray("transactionIds").toString())
    }

    @Test
    fun virtualPurchaseCarriesItsPrice() {
        // Level 3, session 6 and amount 2 fill level, sessionId and purchaseAmount, and the
        // Resources map is written as the purchasePrice object.
        val json = JSONObject(VirtualPurchaseEvent(3, 6, 2, Resources(mapOf("gold" to 40L)), "sword", "s1", null).json)
        assertEquals(listOf("vp", 3, 6L, 2L, 40L, "sword", "s1"), listOf(json.getString("code"), json.getInt("level"),
            json.getLong("sessionId"), json.getLong("purchaseAmount"), json.getJSONObject("purchasePrice").getLong("gold"),
            json.getString("purchaseType"), json.getString("purchaseId")))
        assertFalse(json.has("inProgress"))
    }
}
