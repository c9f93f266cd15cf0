/*
 * Turns a JSON body and client identifiers into request content, so BackendClient can accept any
 * implementation.
 */
package unnamed

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.IRequestContent

interface RequestContentFactory {
    fun buildContent(json: String, ids: Identifiers): IRequestContent
}
