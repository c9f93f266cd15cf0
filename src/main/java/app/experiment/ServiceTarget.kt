/*
 * Maps three target constants to their lowercase string identifiers.
 */
package app.experiment

internal enum class ServiceTarget(val target: String) {
    DI("di"),
    BACKEND("backend"),
    PL("pl")
}
