package com.eltenix.analytics.external.analytics

/**
 * A social network the user connected to, by its name.
 */
class DTDSocialNetwork(val value: String)
