/*
 * Checks how a ProgressionEventMetric pairs opened and closing progression events by name. A
 * closing event that matches an open one becomes a finished record with both events' params and a
 * duration, and a closing event with no open match is dropped. toJSON writes the finished records
 * and clears them, while open events stay. The event helper builds a one-event metric from a name,
 * a state and param pairs.
 */
package com.eltenix.core.data.metrics.aggregated.progression

import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams
import com.eltenix.core.logic.SDKClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProgressionEventMetricTest {

    private fun event(name: String, state: EventState, vararg values: Pair<String, Any>) =
        ProgressionEventMetric(name, ProgressionEventParams(mapOf(*values)), state)

    @Test
    fun closedEventsAreWrittenWithTheirDurationAndOpenOnesStay() {
        val metric = event("first level", EventState.Opened, "source" to "menu")
        // Sleeping just over a second makes the recorded duration at least 1, which the duration
        // assertion relies on.
        Thread.sleep(1100)
        metric.addEntry(event("first level", EventState.Closing, "success" to true))
        metric.addEntry(event("never opened", EventState.Closing))
        metric.addEntry(event("second level", EventState.Opened))

        assertEquals(1, metric.size())
        assertEquals(listOf("second level"), metric.getOpenedNames())
        val entries = metric.toJSON().getJSONArray("entries")
        assertEquals(1, entries.length())
        val entry = entries.getJSONObject(0)
        // The id is the event name URL-encoded, with its space written as a plus.
        assertEquals("first+level", entry.getString("id"))
        assertEquals(SDKClient.getInstance().usersStorages.dataStorage.sessionId, entry.getLong("sessionId"))
        val params = entry.getJSONObject("params")
        assertEquals("menu", params.getString("source"))
        assertTrue(params.getBoolean("success"))
        assertTrue(params.getLong("duration") >= 1)
        assertEquals(0, metric.toJSON().getJSONArray("entries").length())
        assertEquals(listOf("second level"), metric.getOpenedNames())
    }

    @Test
    fun mergingAnotherMetricKeepsItsClosedRecordsAndTheOpenOneOnce() {
        val other = event("boss", EventState.Opened)
        other.addEntry(event("boss", EventState.Closing))
        other.addEntry(event("boss", EventState.Opened))
        other.addEntry(event("boss", EventState.Closing))
        val metric = event("boss", EventState.Opened)
        // Merging brings in the other metric's two finished records and its open boss event, which
        // matches the one already open here, so size is 2 and the later closing adds one record, 3
        // in all.
        metric.addEntry(other)
        assertEquals(2, metric.size())
        metric.addEntry(event("boss", EventState.Closing))
        assertEquals(3, metric.toJSON().getJSONArray("entries").length())
    }
}
