/*
 * Module-internal payload-free UserDataResult singleton for the retryable case.
 */
package backend.model

internal object UserDataRetryable : UserDataResult()
