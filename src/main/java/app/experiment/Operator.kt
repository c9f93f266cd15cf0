/*
 * Pairs each comparison operator with its text code, e.g. NOT_IN with "NOT IN".
 */
package app.experiment

internal enum class Operator(val code: String) {
    IN("IN"),
    NOT_IN("NOT IN"),
    LESS("<"),
    MORE(">"),
    EQUALS("=="),
    NOT_EQUALS("!="),
    MORE_OR_EQUAL(">="),
    LESS_OR_EQUAL("<="),
    BOOLEAN("boolean")
}
