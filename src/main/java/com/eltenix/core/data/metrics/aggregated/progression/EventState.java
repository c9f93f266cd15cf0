/*
 * Progression record lifecycle: Opened starts, Closing requests the end, Closed is finished.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

public enum EventState {
    Opened,
    Closing,
    Closed
}
