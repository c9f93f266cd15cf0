/*
 * Singleton BackendResult for a canceled user-data outcome; it carries no data.
 */
package backend.model

object BackendUserDataCanceled : BackendResult()
