/*
 * Converts an experiment record to and from a list of named, typed parameter values for the
 * DbModel storage layer. toList flattens the scalar fields into typed values and serializes
 * parameters and conditions into JSON array strings. updateData merges incoming values into a
 * fresh toList result, then reads every field back and parses both JSON strings again.
 * ConditionsParser, shared through the companion PARSER, supplies the column schema and rebuilds
 * ExperimentCondition objects from the conditions string, dropping incomplete entries.
 */
package app.experiment

import backend.model.EventParameter
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import parsing.ParameterReader
import schema.BooleanKind
import schema.ColumnKind
import schema.ColumnType
import schema.JsonKind
import schema.ParamValues
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class Experiment(
    override var idKey: Long = -1,
    var projectId: Long = -1,
    var experimentId: Long = -1,
    var creationDate: Long = 0,
    var updateDate: Long = -1,
    var completionDate: Long = 0,
    var isTesting: Boolean = false,
    var parameters: List<EventParameter> = emptyList(),
    var conditions: List<ExperimentCondition> = emptyList()
): DbModel() {
    override fun getModelColumnsTypes(): List<ColumnType> {
        return PARSER.columns
    }

    override fun toList(): List<EventParam> {
        val result = arrayListOf<EventParam>()
        result.add(EventParam("projectId", ParamValues.LongValue(projectId)))
        result.add(EventParam("experimentId", ParamValues.LongValue(experimentId)))
        result.add(EventParam("creationDate", ParamValues.LongValue(creationDate)))
        result.add(EventParam("updateDate", ParamValues.LongValue(updateDate)))
        result.add(
            EventParam(
                "completionDate",
                ParamValues.LongValue(completionDate)
            )
        )
        result.add(EventParam("isTesting", ParamValues.BooleanValue(isTesting)))
        // Each parameter becomes {"key":k,"values":{...}}, e.g. key "color" with one entry a→"red"
        // gives [{"key":"color","values":{"a":"red"}}]; accumulate would combine a repeated entry
        // key into a JSON array.
        var jsonArray = JSONArray()
        try {
            for (parameter in parameters) {
                val item = JSONObject()
                item.accumulate("key", parameter.key)
                val values = JSONObject()
                for (entry in parameter.values) {
                    values.accumulate(entry.key, entry.value)
                }
                item.accumulate("values", values)
                jsonArray.put(item)
            }
        } catch (e: JSONException) {
            Logger.error(
                "When trying to get json string from " +
                        "\n" + "\t[getParameters] method" + "\n" +
                        "an Error has occurred:", e
            )
        }
        result.add(
            EventParam(
                "parameters",
                ParamValues.StringValue(jsonArray.toString())
            )
        )
        // A new array is needed here; reusing the old one would put the parameters into the
        // conditions string.
        jsonArray = JSONArray()
        try {
            for (condition in conditions) {
                jsonArray.put(condition.toJson())
            }
        } catch (e: JSONException) {
            Logger.error(
                "When trying to get json string from " +
                        "\n" + "\t[getConditions] method" + "\n" +
                        "an Error has occurred:", e
            )
        }
        result.add(EventParam("conditions", ParamValues.StringValue(jsonArray.toString())))
        return result
    }

    /**
     * The same merge as in AbTestsProject is used; a malformed "parameters" string makes the
     * JSONArray constructor throw, and nothing here catches it.
     */
    override fun updateData(eventParams: List<EventParam>) {
        // Copy changed values onto the current parameters, then read the fields back from them.
        val currentValues = toList()
        eventParams.forEach { item ->
            val current: EventParam? = currentValues.firstOrNull { it.name == item.name && it.value != item.value }
            if (current != null) current.value = item.value
        }
        currentValues.containsName("projectId")?.let {
            projectId = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("experimentId")?.let {
            experimentId = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("creationDate")?.let {
            creationDate = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("updateDate")?.let {
            updateDate = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("completionDate")?.let {
            completionDate = (it.value as ParamValues.LongValue).value
        }
        currentValues.containsName("isTesting")?.let {
            isTesting = (it.value as ParamValues.BooleanValue).value
        }
        currentValues.containsName("parameters")?.let {
            val paramString = (it.value as ParamValues.StringValue).value
            parameters = ParameterReader().read(JSONArray(paramString))
        }

        currentValues.containsName("conditions")?.let {
            val paramString = (it.value as ParamValues.StringValue).value
            // parseConditions keeps only complete conditions, so an entry that fails its checks
            // disappears from the list after a round trip.
            conditions = PARSER.parseConditions(paramString)
        }
    }

    class ConditionsParser {
        /**
         * The columns are "_id" followed by the eight names that toList emits, with the booleans
         * and both JSON strings given their own kinds.
         */
        internal val columns: List<ColumnType>
            get() = listOf(
                ColumnType("_id", ColumnKind),
                ColumnType("projectId", ColumnKind),
                ColumnType("experimentId", ColumnKind),
                ColumnType("creationDate", ColumnKind),
                ColumnType("updateDate", ColumnKind),
                ColumnType("completionDate", ColumnKind),
                ColumnType("isTesting", BooleanKind),
                ColumnType("parameters", JsonKind),
                ColumnType("conditions", JsonKind),
            )

        internal fun parseConditions(json: String): List<ExperimentCondition> {
            // This parse sits outside the try, so a string that is not a JSON array throws to the
            // caller instead of returning an empty list.
            val experimentConditions = JSONArray(json)
            val conditions: MutableList<ExperimentCondition> = mutableListOf()
            try {
                val conditionsSize = experimentConditions.length()
                if (conditionsSize > 0) for (i in 0 until conditionsSize) {
                    val searchPath: MutableList<String> = mutableListOf()

                    // An element that is not an object throws ClassCastException, and the catch
                    // below ends the loop, returning only the conditions collected before it.
                    val conditionObj = experimentConditions[i] as JSONObject

                    val code = if (!conditionObj.isNull("code")) conditionObj.getString(
                        "code"
                    ) else null

                    if (!conditionObj.isNull("searchPath")) {
                        conditionObj.getJSONArray("searchPath").let {
                            val searchParamSize = it.length()
                            if (searchParamSize > 0) {
                                for (j in 0 until searchParamSize) {
                                    // Non-string path entries are skipped, e.g. [1,"a"] becomes
                                    // ["a"].
                                    if (it[j] is String) searchPath.add(it[j] as String)
                                }
                            }
                        }
                    }

                    val type = if (!conditionObj.isNull("conditionsType")) {
                        val typeAsString = conditionObj.getString("conditionsType")
                        // The match ignores case against ConditionType.type; an unknown name gives
                        // null, which drops the condition.
                        ConditionType.values().firstOrNull { it.type.equals(typeAsString, true) }
                    } else null

                    val comparison =
                        if (!conditionObj.isNull("comparison")) {
                            conditionObj.getJSONObject("comparison").let {
                                // The comparison counts only when both "key" and "value" are
                                // present and non-null.
                                if (!it.isNull("key") && !it.isNull("value")) Comparison(
                                    it.getString("key"),
                                    it.getString("value")
                                ) else null
                            }
                        } else null

                    // A condition is added only when all four parts exist and the path is
                    // non-empty, e.g. searchPath [1,2] filters down to an empty path, so the entry
                    // is dropped.
                    if (code != null && comparison != null && type != null && searchPath.isNotEmpty()) conditions.add(
                        ExperimentCondition(code, searchPath, type, comparison)
                    )
                }
            } catch (ex: Exception) {
                Logger.error("parseConditionsParam ", ex)
            }
            return conditions
        }
    }

    companion object {
        /**
         * ConditionsParser holds no state, so one instance serves every Experiment.
         */
        internal val PARSER = ConditionsParser()
    }
}
