/*
 * Pairs a payload string with identifiers; toString prints both fields in constructor order.
 */
package backend.model

import com.eltenix.analytics.internal.backend.Identifiers

data class BackendMessage(
    val data: String,
    val identifiers: Identifiers
) {
    override fun toString(): String {
        return "BackendMessage(data=$data, identifiers=$identifiers)"
    }
}
