package com.eltenix.analytics.internal.services

/**
 * The current user as the A/B tests see it.
 */
internal interface IUserService {
    val userLevel: Int

    /** Whether the SDK counts (tracks) the user now. */
    fun isUserCounting(): Boolean
}
