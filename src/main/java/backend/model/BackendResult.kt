/*
 * Sealed base for backend outcomes, so a when over its subclasses can be exhaustive.
 */
package backend.model

sealed class BackendResult
