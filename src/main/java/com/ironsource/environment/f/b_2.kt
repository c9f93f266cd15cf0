/*
 * Builds a JSON object for the keys from a_2.a through o_2's static a, then hands it to the
 * companion's a, which swaps the md entry for the c package's b_2.a result when that result is
 * non-null.
 */
package com.ironsource.environment.f

import com.ironsource.mediationsdk.o_2
import org.json.JSONException
import org.json.JSONObject

class b_2 {
    val mTokenKeyList: Array<String> = a_2.a()
    private val mGlobalDataReader: o_2 = o_2()

    @Deprecated(
        message = "Use the new method getToken(context: Context)",
        level = DeprecationLevel.WARNING
    )
    @Throws(JSONException::class)
    fun a(): JSONObject {
        val data: JSONObject = o_2.a(mTokenKeyList)
        return a(data)
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun a(data: JSONObject): JSONObject {
            val metaData = com.ironsource.environment.c.b_2.a(data.optJSONObject("md"))
            metaData?.let { data.put("md", it) }
            return data
        }
    }
}
