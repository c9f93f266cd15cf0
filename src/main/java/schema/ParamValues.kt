/*
 * Wraps one column's value by type. Only JsonValue may hold null, which matches the nullable user
 * properties column.
 */
package schema

/**
 * A value of one column.
 */
sealed class ParamValues {
    data class LongValue(val value: Long) : ParamValues()
    data class BooleanValue(val value: Boolean) : ParamValues()
    data class StringValue(val value: String) : ParamValues()
    data class JsonValue(val value: String?) : ParamValues()
}
