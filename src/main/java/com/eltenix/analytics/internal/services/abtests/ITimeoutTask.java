package com.eltenix.analytics.internal.services.abtests;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A wait with a hold-up time (seconds): launched, it runs its block on the incoming queue when the
 * time is over, unless it was stopped first. The timeout is valid while it waits.
 */
public interface ITimeoutTask {
    boolean isTimeoutValid();

    double getHoldUpTime();

    void launchTask(Function0<Unit> onTimeout);

    void stopTask();
}
