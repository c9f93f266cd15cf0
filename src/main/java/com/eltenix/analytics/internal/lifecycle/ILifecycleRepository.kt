/*
 * Registers listeners for foreground and background moves.
 */
package com.eltenix.analytics.internal.lifecycle

interface ILifecycleRepository {
    fun addLifeCycleListener(listener: ILifecycle)
}
