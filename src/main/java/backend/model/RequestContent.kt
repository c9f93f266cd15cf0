/*
 * Supplies a request's body as bytes and its headers, with or without Base64 encoding of the
 * identifier headers; both header maps begin with a JSON content type that caller headers
 * override.
 */
package backend.model

import android.util.Base64
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.network.IRequestContent
import java.io.UnsupportedEncodingException

internal class RequestContent(
    private val input: String,
    private val headers: Map<String, String>
) : IRequestContent {

    // Header values that are sent Base64-encoded
    private val encodedHeaderNames = listOf("DeviceId", "PreviousDeviceId", "UserId", "PreviousUserId")

    /**
     * Builds a new map on each call; only names in encodedHeaderNames are encoded, matched
     * case-sensitively, and the others are copied unchanged.
     */
    override fun getBase64Headers(): Map<String, String> {
        val encodedHeaders: MutableMap<String, String> = mutableMapOf()
        encodedHeaders["Content-type"] = "application/json"
        headers.forEach { (name, content) ->
            if (encodedHeaderNames.contains(name)) {
                var encodedHeader: String? = null
                try {
                    // The DEFAULT flag adds line breaks a header value can't hold: "abc" encodes
                    // to "YWJj\n" and is sent as "YWJj".
                    encodedHeader =
                        Base64.encodeToString(content.toByteArray(), Base64.DEFAULT)
                            .replace("\n", "")
                } catch (e: UnsupportedEncodingException) {
                    Logger.error(
                         "", e
                    )
                }
                if (encodedHeader != null) {
                    encodedHeaders[name] = encodedHeader
                } else {
                    Logger.error(
                                "Can't encode header to base64 string [" +
                                content + "]"
                    )
                    encodedHeaders[name] = content
                }
            } else {
                encodedHeaders[name] = content
            }
        }

        return encodedHeaders
    }

    /**
     * Kotlin's toByteArray encodes the body as UTF-8.
     */
    override fun getContent(): ByteArray = input.toByteArray()

    override fun getHeader(): Map<String, String> = mutableMapOf<String, String>().apply {
        this["Content-type"] = "application/json"
        this.putAll(headers)
    }

    /**
     * Checks only the body; headers don't count.
     */
    override fun isEmpty(): Boolean = input.isEmpty()
}
