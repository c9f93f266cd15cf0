package com.eltenix.analytics.internal.network

/**
 * Outcome of sending a request.
 */
sealed class Response {
    /** Status 200 or 202 with its body. */
    data class ResponseResult(val result: String) : Response()

    /** The URL could not be built, or connecting, writing or reading failed. */
    data class ResponseDataReadError(val message: String?) : Response()

    /** The URL gave no HTTP connection. */
    object ResponseConnectionNull : Response()

    /** Any other status; failedPackage describes the request that failed. */
    data class ResponseError(
        val responseCode: Int,
        val responseMessage: String?,
        val failedPackage: String
    ) : Response()

    /** Status 422: the backend refuses the request and it must not be repeated. */
    data class DoNotRetryIdentification(val code: Int) : Response()

    /** A success status without a body stream. */
    object ResponseInputNull : Response()
}
