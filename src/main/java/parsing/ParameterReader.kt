/*
 * Rebuilds EventParameter entries from a JSON array, one per item. Each item's "values" object is
 * copied into an insertion-ordered map, so the groups keep their JSON order. An item lacking "key"
 * or "values" makes org.json throw JSONException.
 */
package parsing

import backend.model.EventParameter
import org.json.JSONArray

/**
 * Reads the parameters Experiment.toList writes: [{"key": ..., "values": {group: value}}].
 */
internal class ParameterReader {
    fun read(array: JSONArray): List<EventParameter> {
        val parameters = mutableListOf<EventParameter>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val values = item.getJSONObject("values")
            val map = linkedMapOf<String, Any>()
            values.keys().forEach { map[it] = values.get(it) }
            parameters.add(EventParameter(item.getString("key"), map))
        }
        return parameters
    }
}
