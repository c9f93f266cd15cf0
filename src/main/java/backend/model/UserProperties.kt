/*
 * Holds an optional country; every field defaults to null, so UserProperties() is valid.
 */
package backend.model

internal data class UserProperties(
    var country: String? = null
)
