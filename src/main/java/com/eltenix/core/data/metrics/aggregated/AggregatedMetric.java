/*
 * A metric that gathers many entries of one kind under its name and event code, and is written
 * as one JSON object.
 */
package com.eltenix.core.data.metrics.aggregated;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AggregatedMetric<T extends AggregatedMetric<T>> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected final String name;
    protected final String code;

    protected AggregatedMetric(String name, String code) {
        this.name = name;
        this.code = code;
    }

    /**
     * Folds the entries of metric into this one; true when they were taken.
     */
    public abstract boolean addEntry(T metric);

    public abstract int size();

    public abstract JSONObject toJSON();

    /**
     * Copies each extra (such as the sessionId) into json under its own key.
     */
    protected void putDataProperties(JSONObject json, Map<String, Object> extras) throws JSONException {
        for (Map.Entry<String, Object> extra : extras.entrySet()) {
            json.put(extra.getKey(), extra.getValue());
        }
    }
}
