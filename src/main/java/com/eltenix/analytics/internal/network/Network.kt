package com.eltenix.analytics.internal.network

import http.method.HttpMethod
import network.request.HostUrlBuilder
import network.request.NetworkRequest

/**
 * Builds each request as a NetworkRequest whose URL comes from a HostUrlBuilder over the given url.
 */
class Network : INetwork {
    override fun post(url: String): IRequestBuilder = Builder(HostUrlBuilder(url), HttpMethod.POST)

    private class Builder(
        private val urlBuilder: HostUrlBuilder,
        private val method: HttpMethod
    ) : IRequestBuilder {
        // Every caller sets the content; building without it throws.
        private lateinit var content: IRequestContent
        private var requestIdentifier = ""

        override fun setQueryParam(key: String, value: String) = urlBuilder.setQueryParam(key, value)

        override fun setContent(content: IRequestContent) {
            this.content = content
        }

        override fun setRequestIdentifier(identifier: String) {
            requestIdentifier = identifier
        }

        override fun build(): IRequest = NetworkRequest(urlBuilder, method, content, requestIdentifier)
    }
}
