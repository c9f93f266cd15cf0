/*
 * Singleton BackendResult for a rejected user-data outcome, carrying no further data.
 */
package backend.model

object BackendUserDataRejected : BackendResult()
