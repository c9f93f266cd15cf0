package com.eltenix.analytics.internal.services.abtests;

/**
 * The A/B waits: for the remote config, and for the offer to be received and applied.
 */
public interface ITaskService {
    ITimeoutTask getConfigTask();

    ITimeoutTask getActivationTask();
}
