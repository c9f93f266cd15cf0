/*
 * BackendResult combining identifications and user data into one value; both parts are required
 * and non-null.
 */
package backend.model

internal data class SummaryBackendData(
    val userIdentifications: UserIdentifications,
    val userData: UserData
) : BackendResult()
