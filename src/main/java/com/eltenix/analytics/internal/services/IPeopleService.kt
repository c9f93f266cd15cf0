package com.eltenix.analytics.internal.services

/**
 * The user's people parameters.
 */
internal interface IPeopleService {
    fun getParameters(withLevel: Boolean): Map<String, Any>
}
