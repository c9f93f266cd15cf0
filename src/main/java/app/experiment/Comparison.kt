package app.experiment

/**
 * key is an [Operator] code, value the operand as text.
 */
internal data class Comparison(val key: String, val value: String)
