/*
 * Facts about the device and its settings, held together as one value; as a data class, instances
 * compare by value.
 */
package com.eltenix.analytics.internal.platform

data class DeviceConstants(
    val bundleId: String,
    val osVersion: String,
    val instanceId: String,
    val isLimitAdTrackingEnabled: Boolean,
    val language: String,
    val macAddress: String,
    val manufacturer: String,
    val model: String,
    val deviceType: String,
    val platform: String,
    /** Offset from UTC in seconds, daylight saving included. */
    val timeZoneOffset: Int,
    val userAgent: String
)
