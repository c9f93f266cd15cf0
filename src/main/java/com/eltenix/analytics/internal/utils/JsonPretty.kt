package com.eltenix.analytics.internal.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Indents a JSON text for the log; text that is no JSON comes back as it was.
 */
object JsonPretty {
    fun toPrettyJson(json: String): String = try {
        if (json.trimStart().startsWith("[")) JSONArray(json).toString(2) else JSONObject(json).toString(2)
    } catch (e: JSONException) {
        json
    }
}
