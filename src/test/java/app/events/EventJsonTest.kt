/*
 * Checks the JSON text built by BalanceUpdate, ReferrerEvent and TrackingEvent. Each carries its
 * short code, and null or empty values are left out instead of being written as null or empty
 * objects.
 */
package app.events

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventJsonTest {

    @Test
    fun balanceUpdateLeavesOutNullAndEmptyResources() {
        // Only the balance resources hold an entry. The other arguments are null or empty, and the
        // test expects no spent, earned, bought or inProgress key.
        val json = JSONObject(BalanceUpdate(3, 7L, Resources(mapOf("gold" to 10L)), null,
            Resources(emptyMap()), null, emptyList()).json)
        assertEquals("lu", json.getString("code"))
        assertEquals(3, json.getInt("level"))
        assertEquals(7L, json.getLong("sessionId"))
        assertEquals(10L, json.getJSONObject("balance").getLong("gold"))
        for (key in listOf("spent", "earned", "bought", "inProgress")) assertFalse(json.has(key))
    }

    @Test
    fun referrerEventLeavesOutNullFields() {
        // Named arguments leave encrypted_source, content, medium and term unset, so none of them
        // appears in the JSON.
        val json = JSONObject(ReferrerEvent(sessionId = 5L, source = "store", campaign = "spring").json)
        assertEquals("rf", json.getString("code"))
        assertEquals("store", json.getString("source"))
        assertEquals("spring", json.getString("campaign"))
        for (key in listOf("encrypted_source", "content", "medium", "term", "inProgress")) assertFalse(json.has(key))
    }

    @Test
    fun trackingEventHoldsItsFlag() {
        val json = JSONObject(TrackingEvent(false).json)
        assertEquals("ts", json.getString("code"))
        assertFalse(json.getBoolean("trackingAllowed"))
    }
}
