/*
 * Singleton BackendResult with no payload, named for an unknown user-data outcome.
 */
package backend.model

object BackendUserDataUnknown : BackendResult()
