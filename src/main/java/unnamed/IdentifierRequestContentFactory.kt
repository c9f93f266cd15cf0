/*
 * Builds request content that pairs the JSON body with identity headers taken from the
 * identifiers, kept in a fixed insertion order by a LinkedHashMap. DeviceId is always set, each
 * other id is added only when non-null, and an X-Id-Encoding header of base64 is always appended
 * last.
 */
package unnamed

import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.network.IRequestContent

import backend.model.RequestContent

import java.util.LinkedHashMap

class IdentifierRequestContentFactory : RequestContentFactory {

    override fun buildContent(json: String, ids: Identifiers): IRequestContent {
        val headers = LinkedHashMap<String, String>()
        headers["DeviceId"] = ids.deviceId
        // Null ids are left out rather than sent empty, and non-string ids are sent as their
        // toString form.
        ids.previousDeviceId?.let { headers["PreviousDeviceId"] = it }
        ids.userId?.let { headers["UserId"] = it }
        ids.previousUserId?.let { headers["PreviousUserId"] = it }
        ids.eltenixId?.let { headers["EltenixId"] = it.toString() }
        ids.crossPlatformEltenixId?.let { headers["CrossPlatformEltenixId"] = it.toString() }
        ids.eltenixIdTimestamp?.let { headers["EltenixIdTimestamp"] = it.toString() }
        headers["X-Id-Encoding"] = "base64"

        return RequestContent(json, headers)
    }
}
