/*
 * Holds one progression event occurrence: its params, a state, start and end timestamps and
 * optional extras. The start time is taken at construction and the end time when finish closes the
 * record. toJSON derives a duration from the two when the params give none.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class ProgressionEventRecord implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private EventState state;
    private ProgressionEventParams params;
    private long timestampStart;
    private long timestampEnd;
    /**
     * Created on first use by putExtra or getExtras, so it is null until then.
     */
    private HashMap<String, Object> extras;

    public ProgressionEventRecord(ProgressionEventParams params, EventState state) {
        this.state = state;
        this.params = params;
        this.timestampStart = DeviceUtils.getCurrentUnixTime();
    }

    /**
     * Marks this record Closed, merges the closing record's params into this record's params, and
     * stamps the end time with the current time.
     */
    public void finish(ProgressionEventRecord record) {
        this.state = EventState.Closed;
        this.params.merge(record.params);
        this.timestampEnd = DeviceUtils.getCurrentUnixTime();
    }

    public EventState getState() {
        return state;
    }

    public long getTimestampStart() { return timestampStart; }

    public boolean isClosed(){ return state == EventState.Closed; }

    /**
     * Example: start 100 and end 160 give 60, which is put under params.duration only when the
     * params JSON has no non-zero duration. While timestampEnd is still 0 the difference is
     * negative, so nothing is added.
     */
    public JSONObject toJSON() {
        JSONObject json = this.params.toJSON();
        long duration = timestampEnd - timestampStart;
        JSONObject dataValue = json.optJSONObject("params");
        if (dataValue.optLong("duration", 0) == 0 && duration > 0) {
            try {
                dataValue.put("duration", duration);
            } catch (Exception ex) {}
        }
        return json;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ProgressionEventRecord{eventState=");
        sb.append(state);
        sb.append(", params=").append(params);
        sb.append(", timestampStart=").append(timestampStart);
        sb.append(", timestampEnd=").append(timestampEnd);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Takes the state, params and start time from the other record, sharing its params object;
     * timestampEnd and extras stay as they were.
     */
    public void copyFrom(ProgressionEventRecord progressionEventRecord) {
        this.state = progressionEventRecord.state;
        this.params = progressionEventRecord.params;
        this.timestampStart = progressionEventRecord.timestampStart;
    }

    public void putExtra(String key, Object value) {
        if (extras == null)
            extras = new HashMap<String, Object>();

        extras.put(key, value);
    }

    public HashMap<String, Object> getExtras() {
        if (extras == null)
            extras = new HashMap<String, Object>();
        return extras;
    }
}
