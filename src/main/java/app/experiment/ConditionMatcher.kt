package app.experiment

import app.version.VersionComparator
import org.json.JSONArray
import org.json.JSONObject

/**
 * Whether a condition holds for a JSON object (an event's JSON or a part of the audience state):
 * the value at its search path, read as its type, must satisfy its comparison. IN and NOT IN take a
 * JSON array or a comma-separated list of values; booleans take only ==, != and "boolean".
 */
internal object ConditionMatcher {
    fun holds(condition: ExperimentCondition, json: JSONObject): Boolean {
        var found: Any = json
        for (key in condition.searchPath) {
            found = (found as? JSONObject)?.opt(key)?.takeIf { it != JSONObject.NULL } ?: return false
        }
        val operator = Operator.values().firstOrNull { it.code == condition.comparison.key } ?: return false
        val expected = condition.comparison.value
        if (operator == Operator.IN || operator == Operator.NOT_IN) {
            return operands(expected).any { compare(condition.type, found, it) == 0 } == (operator == Operator.IN)
        }
        if (condition.type == ConditionType.BOOLEAN &&
            operator !in listOf(Operator.EQUALS, Operator.NOT_EQUALS, Operator.BOOLEAN)
        ) return false
        val result = compare(condition.type, found, expected) ?: return false
        return when (operator) {
            Operator.LESS -> result < 0
            Operator.MORE -> result > 0
            Operator.LESS_OR_EQUAL -> result <= 0
            Operator.MORE_OR_EQUAL -> result >= 0
            Operator.NOT_EQUALS -> result != 0
            else -> result == 0
        }
    }

    private fun operands(value: String): List<String> =
        if (value.trim().startsWith("[")) JSONArray(value).let { array -> List(array.length()) { array.get(it).toString() } }
        else value.split(",").map { it.trim() }

    /** Like compareTo; null when either side cannot be read as the type. */
    private fun compare(type: ConditionType, found: Any, expected: String): Int? = when (type) {
        ConditionType.NUMBER -> found.toString().toDoubleOrNull()?.let { f -> expected.toDoubleOrNull()?.let { f.compareTo(it) } }
        ConditionType.STRING -> found.toString().compareTo(expected)
        ConditionType.VERSION -> VersionComparator.instance.compare(found.toString(), expected)
        ConditionType.BOOLEAN -> found.toString().toBooleanStrictOrNull()?.let { f ->
            expected.toBooleanStrictOrNull()?.let { if (f == it) 0 else 1 }
        }
    }
}
