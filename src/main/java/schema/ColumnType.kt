package schema

/**
 * A column of a model's table: its name and the kind of value it holds.
 */
data class ColumnType(val name: String, val kind: Kind)

/**
 * The kind of a column and its SQLite type.
 */
sealed class Kind(val sqlType: String)

/** Whole numbers, read back as [ParamValues.LongValue]. */
object ColumnKind : Kind("INTEGER")

/** Stored as 0 or 1, read back as [ParamValues.BooleanValue]. */
object BooleanKind : Kind("INTEGER")

/** Text (JSON or plain), read back as [ParamValues.StringValue]. */
object JsonKind : Kind("TEXT")

/** The user properties' JSON text, read back as [ParamValues.JsonValue] (null allowed). */
object UserPropertiesKind : Kind("TEXT")
