package network.request

import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.net.URLEncoder

/**
 * URL builder with host and given query params
 *
 * @param host A host of the URL
 */
class HostUrlBuilder(host : String) : QueryUrlBuilder {
    var host = host
    var path = ""
    /**
     * Insertion-ordered, so parameters appear in the URL in the order first set; setting a key
     * again keeps its original position.
     */
    var query = LinkedHashMap<String, String>()

    /**
     * Sets a query param value to the query params list
     *
     * @param key The query param key
     * @param value The query param value
     */
    override fun setQueryParam(key: String, value: String) {
        query[key] = value
    }

    /**
     * Appends a URL path segment
     *
     * @param segment The URL path segment to append
     */
    override fun appendPathSegment(segment: String) {
        // Segments are joined onto host, not path; path stays empty unless assigned directly. For
        // example, host "h" with segments "a" and "b" gives "h/a/b".
        host += "/$segment"
    }

    /**
     * Creates a URL from defined data
     *
     * @return a constructed URL
     */
    @Throws(MalformedURLException::class, URISyntaxException::class)
    override fun build(): URL {
        val url = StringBuilder()
        url.append(host).append(path)
        if (query.isNotEmpty()) {
            url.append("?")
        }
        var andSelected = false
        for (key in query.keys) {
            query[key]?.let {
                if (andSelected) {
                    url.append("&")
                }

                url.append(URLEncoder.encode(key, "UTF-8"))
                url.append("=")
                url.append(URLEncoder.encode(it, "UTF-8"))

                andSelected = true
            }
        }
        // Keys and values are percent-encoded above; the host and path are not, so the URI
        // constructor throws URISyntaxException for characters it does not accept there.
        return URI(url.toString()).toURL()
    }
}
