/*
 * Callbacks for the app moving between foreground and background.
 */
package com.eltenix.analytics.internal.lifecycle

interface ILifecycle {
    fun onEnterBackground()
    fun onEnterForeground()
}
