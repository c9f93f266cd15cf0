package network.request

/**
 * Abstract URL builder interface for a URL with query params
 */
interface QueryUrlBuilder : UrlBuilder {
    /**
     * Sets a query param value to the query params list
     *
     * @param key The query param key
     * @param value The query param value
     */
    fun setQueryParam(key: String, value: String)

    /**
     * Appends a URL path segment
     *
     * @param segment The URL path segment to append
     */
    fun appendPathSegment(segment: String)
}
