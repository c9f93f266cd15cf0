package com.eltenix.analytics.internal.services

/**
 * Sends the buffered events as a report.
 */
internal interface IReportService {
    fun sendBufferedEvents()
}
