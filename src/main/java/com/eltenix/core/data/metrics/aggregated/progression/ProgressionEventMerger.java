/*
 * Combines two name-to-records maps of progression events, editing and returning the existing map.
 * merge first runs removeOpenedFromExisting, then for each incoming name either merges the two
 * lists record by record or adopts the incoming list. A Closing record only takes effect when it
 * meets an Opened record of the same name, which it finishes into a Closed record. A Closing with
 * no open counterpart is logged and dropped. Both maps are changed in place, so neither should be
 * used on its own after merge.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.utils.log.CoreLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressionEventMerger {
    /**
     * Map the caller already holds; it is edited in place and becomes the result.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> existing;
    /**
     * Records to fold in; its lists can lose entries during mergeRecords.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> incoming;

    public ProgressionEventMerger(ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> existing, ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> incoming) {
        this.existing = existing;
        this.incoming = incoming;
    }

    /**
     * For every Opened record in incoming, removes all Opened records from every name in existing,
     * not only the matching name. For example, existing {a:[Opened], b:[Opened, Closed]} plus any
     * incoming Opened leaves {b:[Closed]}. Names left empty are removed. After the first pass,
     * repeated passes find nothing to remove.
     */
    private void removeOpenedFromExisting() {
        Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = incoming.entrySet().iterator();
        while (iterator.hasNext()) {
            CopyOnWriteArrayList<ProgressionEventRecord> list = iterator.next().getValue();
            for (ProgressionEventRecord p: list) {
                if (p.getState() == EventState.Opened) {
                    Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> existingIterator = existing.entrySet().iterator();
                    while (existingIterator.hasNext()) {
                        Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = existingIterator.next();
                        ArrayList<ProgressionEventRecord> forDelete = new ArrayList<ProgressionEventRecord>();
                        for (ProgressionEventRecord e: entry.getValue()) {
                            if (e.getState() == EventState.Opened)
                                forDelete.add(e);
                        }
                        entry.getValue().removeAll(forDelete);
                        if (entry.getValue().size() == 0) {
                            existingIterator.remove();
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: existing {level1:[Opened]} and incoming {level1:[Closing]} reach mergeRecords,
     * where the Opened record is finished and becomes Closed.
     */
    public ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> merge() {
        // Runs first so the lookups below see existing without earlier Opened records whenever
        // incoming has one.
        removeOpenedFromExisting();

        Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> iterator = incoming.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = iterator.next();
            String eventName = entry.getKey();
            CopyOnWriteArrayList<ProgressionEventRecord> incomingRecords = entry.getValue();
            CopyOnWriteArrayList<ProgressionEventRecord> existingRecords = existing.get(eventName);
            if(existingRecords != null) {
                CopyOnWriteArrayList<ProgressionEventRecord> merged = mergeRecords(eventName, existingRecords, incomingRecords);
                existing.put(eventName, merged);

            } else {
                // Only the first record's state decides: a new name whose list starts with Closing
                // is discarded whole.
                if (incomingRecords.size() > 0) {
                    if (incomingRecords.get(0).getState() != EventState.Closing) {
                        existing.put(eventName, incomingRecords);
                    } else {
                        //clear extra Closing.
                        CoreLog.d("ElteNix", "Progression event '" + eventName + "' could not be finished. There is no active progression event '" + eventName + "'");
                    }
                }
            }
        }
        return existing;
    }

    /**
     * Builds a new list. Closed records of l1 are kept, and an Opened record of l1 is kept once
     * and absorbs each Opened and Closing record of l2, using copyFrom for Opened and finish for
     * Closing; those l2 records are consumed. Whatever remains in l2 is appended, except Closing
     * records, which are logged and dropped.
     */
    private CopyOnWriteArrayList<ProgressionEventRecord> mergeRecords( String eventName,
                                                                       CopyOnWriteArrayList<ProgressionEventRecord> l1,
                                                                       CopyOnWriteArrayList<ProgressionEventRecord> l2) {
        CopyOnWriteArrayList<ProgressionEventRecord> list = new CopyOnWriteArrayList<ProgressionEventRecord>();

        for (ProgressionEventRecord e1 : l1) {
            if (e1.getState() == EventState.Closed) {
                list.add(e1);
            } else if (e1.getState() == EventState.Opened) {
                ArrayList<ProgressionEventRecord> forDelete = new ArrayList<ProgressionEventRecord>();
                for (ProgressionEventRecord e2 : l2) {
                    if (e2.getState() == EventState.Opened) {
                        e1.copyFrom(e2);
                    } else if (e2.getState() == EventState.Closing) {
                        e1.finish(e2);
                        CoreLog.i("ElteNix", "Progression event '" + eventName + "' is Finished");
                    } else {
                        continue;
                    }
                    forDelete.add(e2);
                }
                list.add(e1);
                // Consumed l2 records are removed so the loop below does not append them again.
                l2.removeAll(forDelete);
            }
        }

        for (ProgressionEventRecord e: l2) {
            if (e.getState() != EventState.Closing) {
                list.add(e);
            } else {
                //clear extra Closing
                CoreLog.i("ElteNix", "Progression event '" + eventName + "' could not be finished. There is no active progression event '" + eventName + "'");
            }
        }

        return list;
    }
}
