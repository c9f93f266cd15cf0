package com.eltenix.analytics.internal.backend

/**
 * Who a backend request is about; each field becomes a header, null ones are left out.
 */
data class Identifiers(
    val deviceId: String,
    val previousDeviceId: String? = null,
    val userId: String? = null,
    val previousUserId: String? = null,
    val eltenixId: Long? = null,
    val crossPlatformEltenixId: Long? = null,
    val eltenixIdTimestamp: Long? = null
)
