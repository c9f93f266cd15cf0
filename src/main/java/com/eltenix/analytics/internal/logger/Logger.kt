/*
 * Gives SDK code one place to log at error, warning, info or debug level. Debug takes no
 * throwable.
 */
package com.eltenix.analytics.internal.logger

import android.util.Log

/**
 * The SDK's log: every message goes to android.util.Log under one tag.
 */
object Logger {
    /**
     * Shared tag for filtering the SDK's lines.
     */
    private const val TAG = "EltenixAnalytics"

    fun error(message: String, throwable: Throwable? = null) {
        Log.e(TAG, message, throwable)
    }

    fun warning(message: String, throwable: Throwable? = null) {
        Log.w(TAG, message, throwable)
    }

    fun info(message: String, throwable: Throwable? = null) {
        Log.i(TAG, message, throwable)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }
}
