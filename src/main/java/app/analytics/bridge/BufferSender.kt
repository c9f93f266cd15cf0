/*
 * Takes the events the event controller holds for a report and wraps them, with the current
 * experiment marker if there is one, into one JSON report. It posts that report with the caller's
 * identifiers under a fresh UUID, and only a ConfigSuccess answer runs the sent callback.
 */
package app.analytics.bridge

import backend.model.BackendApi
import backend.model.BackendMessage
import backend.model.ConfigResult
import com.eltenix.analytics.internal.backend.Identifiers
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.EventController
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Sends the buffered events to the backend as one report; a report that fails goes back into the
 * buffer for the next send.
 */
internal class BufferSender(
    private val appId: String,
    private val backend: BackendApi,
    private val eventController: EventController,
    private val identifiers: () -> Identifiers,
    private val onReportSent: (Identifiers) -> Unit
) {
    fun sendBufferedEvents() {
        val events = eventController.takeReportEvents()
        // An empty buffer makes no backend call and runs no callback.
        if (events.isNullOrEmpty()) return
        val report = JSONObject().apply {
            put("events", JSONArray(events.map { JSONObject(it.json) }))
            eventController.experimentMarker?.let {
                put("experiment", JSONObject().put("id", it.id).put("group", it.group))
            }
        }
        val reportUuid = UUID.randomUUID().toString()
        // The ids are read once and reused for the callback, so AnalyticsCore clears
        // previousUserId only when this report carried that same id.
        val ids = identifiers()
        if (backend.sendReport(appId, BackendMessage(report.toString(), ids), reportUuid) != ConfigResult.ConfigSuccess) {
            Logger.warning("Report [$reportUuid] is kept for the next send")
            eventController.restore(events)
        } else {
            onReportSent(ids)
        }
    }
}
