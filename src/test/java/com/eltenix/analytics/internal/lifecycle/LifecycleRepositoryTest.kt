/*
 * Checks that a LifecycleRepository on the Robolectric application tells its ILifecycle listener
 * about foreground when activities start, and about background only once the last started activity
 * stops.
 */
package com.eltenix.analytics.internal.lifecycle

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LifecycleRepositoryTest {

    @Test
    fun tellsListenersOfForegroundAndBackground() {
        val heard = mutableListOf<String>()
        LifecycleRepository(RuntimeEnvironment.getApplication()).addLifeCycleListener(object : ILifecycle {
            override fun onEnterBackground() { heard.add("background") }
            override fun onEnterForeground() { heard.add("foreground") }
        })
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // Two activities were set up but only one foreground was heard, and stopping the first
        // must add nothing because the second is still started.
        first.pause().stop()
        assertEquals(listOf("foreground"), heard)
        second.pause().stop()
        assertEquals(listOf("foreground", "background"), heard)
    }
}
