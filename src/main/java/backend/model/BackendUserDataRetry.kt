/*
 * BackendResult carrying a retryAfter Long; equality compares that value alone.
 */
package backend.model

data class BackendUserDataRetry(val retryAfter: Long) : BackendResult()
