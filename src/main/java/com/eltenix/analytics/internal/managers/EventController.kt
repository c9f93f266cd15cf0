package com.eltenix.analytics.internal.managers

import app.events.Event
import app.experiment.ExperimentMarker
import com.eltenix.analytics.internal.domain.EventObject

/**
 * The event buffer: every recorded event waits here for the next report and is handed to the
 * event provider. While report sending is stopped no report is taken, and the frozen event stays
 * out of reports until it is cleared.
 */
internal class EventController : IEventController {
    private val buffer = mutableListOf<EventObject>()
    private var frozenEvent: EventObject? = null
    private var reportSendingEnable = true
    private var experimentMarker: ExperimentMarker? = null
    private var eventProvider: ((EventObject) -> Unit)? = null

    val size: Int get() = buffer.size

    fun record(event: Event) {
        val eventObject = EventObject(event.code, event.json)
        buffer.add(eventObject)
        eventProvider?.invoke(eventObject)
    }

    /** The events of the next report, taken out of the buffer; null while sending is stopped. */
    fun takeReportEvents(): List<EventObject>? {
        if (!reportSendingEnable) return null
        val events = buffer.filter { it !== frozenEvent }
        buffer.retainAll { it === frozenEvent }
        return events
    }

    /** Puts back the events of a report that failed, ahead of the newer ones. */
    fun restore(events: List<EventObject>) {
        buffer.addAll(0, events)
    }

    override fun getExperimentMarker() = experimentMarker
    override fun setExperimentMarker(marker: ExperimentMarker?) { experimentMarker = marker }
    override fun getEventProvider() = eventProvider
    override fun setEventProvider(provider: ((EventObject) -> Unit)?) { eventProvider = provider }
    override fun isReportSendingEnable() = reportSendingEnable
    override fun startReportSending() { reportSendingEnable = true }
    override fun stopReportSending() { reportSendingEnable = false }
    override fun freezeEvent(event: EventObject) { frozenEvent = event }
    override fun clearFreezedEvent() { frozenEvent = null }
}
