/*
 * Two-case sealed result with stateless singletons; sendReport in BackendApi returns it.
 */
package backend.model

sealed class ConfigResult {
    object ConfigSuccess : ConfigResult()
    object ConfigFailure : ConfigResult()
}
