/*
 * Builds a JSON object from a_2's key list through o_2's a, then replaces its md entry with the c
 * package's b_2.a result when that is non-null.
 */
package com.ironsource.environment.a

import com.ironsource.mediationsdk.o_2
import org.json.JSONException
import org.json.JSONObject

class b_2 {
    /**
     * The key list is copied once per instance.
     */
    private val mAuctionKeyList: ArrayList<String> = ArrayList(a_2().a)
    private val mGlobalDataReader = o_2()

    @Throws(JSONException::class)
    fun a(): JSONObject {
        val data: JSONObject = mGlobalDataReader.a(mAuctionKeyList)
        val metaData = com.ironsource.environment.c.b_2.a(data.optJSONObject("md"))
        metaData?.let { data.put("md", it) }
        return data
    }
}
