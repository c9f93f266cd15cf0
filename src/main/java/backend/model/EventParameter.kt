/*
 * Mutable data class pairing a key with a map of values; equality compares both.
 */
package backend.model

internal data class EventParameter(
    var key: String,
    var values: Map<String, Any>
) {

    override fun toString(): String {
        return "Parameter(key=$key, values=$values)"
    }
}
