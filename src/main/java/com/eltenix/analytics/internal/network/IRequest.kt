package com.eltenix.analytics.internal.network

/**
 * A request ready to go; send() blocks and gives the outcome as a value, never throws.
 */
interface IRequest {
    fun send(): Response
}
