/*
 * Checks that the auction and token objects hold exactly the listed keys, and that sdkInt in their
 * md object is the string 35, not a number.
 */
package com.ironsource.environment

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IronSourceDataTest {

    /**
     * keys() yields an iterator, so it is collected into a set to compare with the expected key
     * list.
     */
    private fun JSONObject.keySet() = keys().asSequence().toSet()

    @Test
    fun auctionAndTokenDataHoldTheirKeysWithTheMetaDataAsText() {
        val auction = com.ironsource.environment.a.b_2().a()
        assertEquals(com.ironsource.environment.a.a_2().a.toSet(), auction.keySet())
        assertEquals("35", auction.getJSONObject("md").get("sdkInt"))

        @Suppress("DEPRECATION")
        val token = com.ironsource.environment.f.b_2().a()
        assertEquals(com.ironsource.environment.f.a_2.a().toSet(), token.keySet())
        assertEquals("35", token.getJSONObject("md").get("sdkInt"))
    }
}
