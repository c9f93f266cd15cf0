package com.eltenix.analytics.internal.network

/**
 * Makes requests to the backend.
 */
interface INetwork {
    /** Starts a POST request to the url. */
    fun post(url: String): IRequestBuilder
}

/**
 * Collects a request's query params, content and identifier, then builds it.
 */
interface IRequestBuilder {
    fun setQueryParam(key: String, value: String)
    fun setContent(content: IRequestContent)
    /** An id of the content that goes into the request's log lines. */
    fun setRequestIdentifier(identifier: String)
    fun build(): IRequest
}
