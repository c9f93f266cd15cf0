/*
 * Facts about the host app and the SDK build it runs with.
 */
package com.eltenix.analytics.internal.platform

data class ApplicationData(
    val appVersion: String,
    val packageName: String,
    val installTime: Long?,
    val installer: String?,
    val sdkVersion: String,
    val sdkCodeVersion: Int,
    val engine: String
)
