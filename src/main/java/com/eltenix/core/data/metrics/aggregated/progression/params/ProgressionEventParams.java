/*
 * The values a progression event carries (for example source, difficulty, success, duration),
 * kept by name. The closing event's values are merged into the opening one's.
 */
package com.eltenix.core.data.metrics.aggregated.progression.params;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProgressionEventParams implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

    public ProgressionEventParams(Map<String, ?> values) {
        if (values != null) this.values.putAll(values);
    }

    /**
     * Takes every value of other, replacing those of the same name.
     */
    public void merge(ProgressionEventParams other) {
        if (other != null) values.putAll(other.values);
    }

    /**
     * {"params": {...}}; the params object is there even when no value is set.
     */
    public JSONObject toJSON() {
        return new JSONObject(Collections.singletonMap("params", new JSONObject(values)));
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
