/*
 * BackendResult carrying a numeric response code and an optional, possibly null, message text.
 */
package backend.model

data class BackendUserDataErrorWithResponse(
    val response: Int,
    val message: String?
) : BackendResult() {
    override fun toString(): String {
        return "BackendUserDataErrorWithResponse(response=$response, message=$message)"
    }
}
