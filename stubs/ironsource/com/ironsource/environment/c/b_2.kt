// Stand-in for ironSource's metadata processing (obfuscated outside code that cannot be had):
// gives the "md" object back with every value as text, or null when there is none.
package com.ironsource.environment.c

import org.json.JSONObject

object b_2 {
    @JvmStatic
    fun a(metaData: JSONObject?): JSONObject? {
        if (metaData == null) return null
        val result = JSONObject()
        for (key in metaData.keys()) result.put(key, metaData.get(key).toString())
        return result
    }
}
