package app.experiment

/**
 * How the found value and the comparison's value are read; type is the JSON name.
 */
internal enum class ConditionType(val type: String) {
    STRING("string"),
    NUMBER("number"),
    VERSION("version"),
    BOOLEAN("boolean")
}
