/*
 * Stateless singleton BackendResult signalling success, visible only inside this module.
 */
package backend.model

internal object BackendSuccess : BackendResult()
