/*
 * Module-internal payload-free UserDataResult singleton for the failed case.
 */
package backend.model

internal object UserDataFailed : UserDataResult()
