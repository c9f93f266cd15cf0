package com.eltenix.analytics.internal.managers;

import app.experiment.ExperimentMarker;
import com.eltenix.analytics.internal.domain.EventObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The event pipeline as the A/B tests steer it: who hears each recorded event, whether reports
 * are sent, the event held back while an offer is pending, and the marker a report carries.
 */
public interface IEventController {
    ExperimentMarker getExperimentMarker();

    void setExperimentMarker(ExperimentMarker marker);

    Function1<EventObject, Unit> getEventProvider();

    void setEventProvider(Function1<EventObject, Unit> provider);

    boolean isReportSendingEnable();

    void startReportSending();

    void stopReportSending();

    void freezeEvent(EventObject event);

    void clearFreezedEvent();
}
