package app.experiment

import org.json.JSONArray
import org.json.JSONObject

/**
 * One condition of an experiment: for events with this code, the value found at searchPath,
 * read as type, must satisfy comparison.
 */
internal data class ExperimentCondition(
    val code: String,
    val searchPath: List<String>,
    val type: ConditionType,
    val comparison: Comparison
) {
    /**
     * The JSON that Experiment.ConditionsParser.parseConditions reads back.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("code", code)
        put("searchPath", JSONArray(searchPath))
        put("conditionsType", type.type)
        put("comparison", JSONObject().put("key", comparison.key).put("value", comparison.value))
    }
}
