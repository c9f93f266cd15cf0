/*
 * Public payload-free UserDataResult singleton for the empty case.
 */
package backend.model

object UserDataEmpty : UserDataResult()
