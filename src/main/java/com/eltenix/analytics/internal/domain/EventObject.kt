package com.eltenix.analytics.internal.domain

/**
 * A recorded event as the A/B tests see it: its code and its JSON.
 */
data class EventObject(val code: String, val json: String)
