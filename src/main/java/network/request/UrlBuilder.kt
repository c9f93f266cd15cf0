package network.request

import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

/**
 * Abstract URL builder interface
 */
interface UrlBuilder {
    /**
     * Creates a URL from defined data
     *
     * @return a constructed URL
     */
    @Throws(MalformedURLException::class, URISyntaxException::class)
    fun build(): URL
}
