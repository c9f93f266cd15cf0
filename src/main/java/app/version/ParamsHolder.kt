/*
 * Holds a mutable, string-keyed parameter map that starts empty.
 */
package app.version

internal class ParamsHolder {
    var params: Map<String, Any> = emptyMap()
}
