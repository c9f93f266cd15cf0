/*
 * Aggregates progression events as a map from event name to a list of records, each in state
 * Opened, Closing or Closed. A one-record metric is built per event and folded into an existing
 * metric through addEntry, which hands both maps to ProgressionEventMerger and keeps the merged
 * result. Only Closed records are counted by size and written by toJSON. Both toJSON and
 * takeClosed move Closed records out of the map, so open progressions stay behind until a matching
 * Closing record arrives. Names whose list becomes empty are dropped from the map.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.logic.SDKClient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressionEventMetric extends AggregatedMetric<ProgressionEventMetric> {
    public static final long serialVersionUID = 1L;

    /**
     * Keyed by progression name. The lists are copy-on-write, so the for-each loops below walk
     * snapshots while records are removed afterwards with removeAll.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> records;

    public ProgressionEventMetric() {
        // Empty metric with no records, used by takeClosed to collect the records it moves.
        this(null, null, null);
    }

    /**
     * With non-null params, creates one record stamped with the current session id and stores it
     * under name; with null params the map stays empty. The state decides how the merger treats
     * the record: Opened starts a progression and Closing asks to finish one.
     */
    public ProgressionEventMetric(String name, ProgressionEventParams params, EventState state) {
        super("Progression Event", "pe");
        records = new ConcurrentHashMap<>();
        if (params != null) {
            ProgressionEventRecord record = new ProgressionEventRecord(params, state);
            record.putExtra("sessionId", SDKClient.getInstance().getUsersStorages().getDataStorage().getSessionId());

            CopyOnWriteArrayList<ProgressionEventRecord> list = new CopyOnWriteArrayList<ProgressionEventRecord>();
            list.add(record);
            records.put(name, list);
        }
    }

    /**
     * Merges metric's records into this one. The merger edits the current map in place and can
     * remove records from the incoming lists, so metric should not be reused afterwards. Always
     * returns true.
     */
    @Override
    public boolean addEntry(ProgressionEventMetric metric) {
        ProgressionEventMerger merger = new ProgressionEventMerger(records, metric.records);
        this.records = merger.merge();
        return true;
    }

    /**
     * Drops every Opened record, keeps Closing and Closed ones, and removes names left with no
     * records.
     */
    public void removeOpened() {
        Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = records.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = iterator.next();
            CopyOnWriteArrayList<ProgressionEventRecord> list = entry.getValue();
            ArrayList<ProgressionEventRecord> forDelete = new ArrayList<ProgressionEventRecord>();
            for (ProgressionEventRecord p : list) {
                if (p.getState() == EventState.Opened) {
                    forDelete.add(p);
                }
            }
            // Removal happens after the loop, because the for-each walks a snapshot and would not
            // see changes made during it.
            list.removeAll(forDelete);
            if (list.size() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Moves every Closed record into a new metric under the same name and deletes it here. Returns
     * null when nothing was closed, so callers get either a non-empty metric or null. An exception
     * is printed, and whatever was moved before it is still returned.
     */
    public ProgressionEventMetric takeClosed() {
        ProgressionEventMetric metric = new ProgressionEventMetric();
        try {
            Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = records.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = iterator.next();
                CopyOnWriteArrayList<ProgressionEventRecord> list = entry.getValue();
                String id = entry.getKey();
                ArrayList<ProgressionEventRecord> forDelete = new ArrayList<ProgressionEventRecord>();

                for (ProgressionEventRecord p : list) {
                    if (p.isClosed()) {
                        // The target list is created only when needed, so only names with closed
                        // records appear in the result.
                        if (metric.records.get(id) == null) {
                            metric.records.put(id, new CopyOnWriteArrayList<ProgressionEventRecord>());
                        }
                        metric.records.get(id).add(p);
                        forDelete.add(p);
                    }
                }
                list.removeAll(forDelete);
                if (list.size() == 0) {
                    iterator.remove();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (metric.records.size() > 0) {
            return metric;
        } else {
            return null;
        }
    }

    /**
     * Lists each name that has at least one Opened record, once per name because of the break; for
     * example, a name with two Opened records contributes a single entry. A null map is replaced
     * with an empty one first.
     */
    public ArrayList<String> getOpenedNames() {
        if(records == null) {
            records = new ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>>();
        }
        ArrayList<String> result = new ArrayList<String>();
        Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = records.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = iterator.next();
            CopyOnWriteArrayList<ProgressionEventRecord> list = entry.getValue();
            for (ProgressionEventRecord p : list) {
                if (p.getState() == EventState.Opened) {
                    result.add(entry.getKey());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Counts only Closed records, matching what toJSON would emit; Opened and Closing records add
     * nothing.
     */
    @Override
    public int size() {
        int result = 0;
        Iterator<CopyOnWriteArrayList<ProgressionEventRecord>> iterator = records.values().iterator();
        while (iterator.hasNext()) {
            CopyOnWriteArrayList<ProgressionEventRecord> list = iterator.next();
            for (ProgressionEventRecord r : list) {
                if (r.isClosed())
                    result++;
            }
        }
        return result;
    }

    /**
     * Serializes closed records into an entries array and, as a side effect, removes them from the
     * map. A second call therefore returns an empty array unless more records close in between. On
     * an exception the result is returned without entries.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray values = new JSONArray();

            Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = records.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = iterator.next();
                CopyOnWriteArrayList<ProgressionEventRecord> list = entry.getValue();
                String id = entry.getKey();
                writeClosedRecords(values, id, list);

                // Checked after writeClosedRecords has removed the written records, so names that
                // held only closed records disappear.
                if (list.size() == 0) {
                    iterator.remove();
                }
            }

            result.put("entries", values);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Each closed record's JSON gets the encoded name as id, the start timestamp, and the record's
     * extras (such as sessionId) through putDataProperties. The record is then removed from list.
     */
    private void writeClosedRecords(JSONArray values, String id, CopyOnWriteArrayList<ProgressionEventRecord> list) throws JSONException {
        ArrayList<ProgressionEventRecord> forDelete = new ArrayList<ProgressionEventRecord>();
        for (ProgressionEventRecord record: list) {
            if (record.isClosed()) {
                JSONObject o = record.toJSON();
                o.put("id", com.eltenix.core.utils.encoding.StringEncoder.encode(id, "UTF-8"));
                o.put("timestamp", record.getTimestampStart());
                putDataProperties(o, record.getExtras());
                values.put(o);

                forDelete.add(record);
            }
        }
        list.removeAll(forDelete);
    }
}
