/*
 * Sealed base for user-data outcomes, returned by fetchRemoteConfig and getUserData.
 */
package backend.model

sealed class UserDataResult
