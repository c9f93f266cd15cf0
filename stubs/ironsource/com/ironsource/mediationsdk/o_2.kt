// Stand-in for ironSource's global data reader (obfuscated outside code that cannot be had):
// reads this device's values for the keys asked for; keys it does not know are left out.
package com.ironsource.mediationsdk

import android.os.Build
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

class o_2 {
    fun a(keys: List<String>): JSONObject = read(keys)

    companion object {
        @JvmStatic
        fun a(keys: Array<String>): JSONObject = read(keys.asList())

        private fun read(keys: List<String>): JSONObject {
            val data = JSONObject()
            for (key in keys) value(key)?.let { data.put(key, it) }
            return data
        }

        private fun value(key: String): Any? = when (key) {
            "osVersion" -> Build.VERSION.RELEASE
            "apiLevel" -> Build.VERSION.SDK_INT
            "deviceMake" -> Build.MANUFACTURER
            "deviceModel" -> Build.MODEL
            "language" -> Locale.getDefault().language
            "timezoneOffset" -> TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
            "timestamp" -> System.currentTimeMillis()
            "md" -> JSONObject().put("brand", Build.BRAND).put("device", Build.DEVICE).put("sdkInt", Build.VERSION.SDK_INT)
            else -> null
        }
    }
}
