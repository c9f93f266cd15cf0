/*
 * One user's stored data in the old SDK: people card, user id, session, level, tutorial steps and
 * order ids. The migration reads these fields in their declared order, so the people card comes
 * first (its map is found before any other value is looked into) and the user id second.
 */
package com.eltenix.core.logic.storage;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DataStorage {
    private final PeopleCard peopleCard = new PeopleCard();
    private final String userId;
    private final long sessionId;
    private int level;
    private final ArrayList<Integer> tutorialSteps = new ArrayList<Integer>();
    private final ArrayList<String> orders = new ArrayList<String>();

    /**
     * A new storage starts a session, whose id is its start time in milliseconds.
     */
    public DataStorage(String userId) {
        this.userId = userId;
        this.sessionId = System.currentTimeMillis();
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public PeopleCard getPeopleCard() {
        return peopleCard;
    }

    public ArrayList<Integer> getTutorialSteps() {
        return tutorialSteps;
    }

    public ArrayList<String> getOrders() {
        return orders;
    }

    /**
     * The level as text: the migration reads it as the level name.
     */
    @Override
    public String toString() {
        return String.valueOf(level);
    }

    /**
     * The user's profile values keyed by their field number (app.migration.FieldIndexes).
     */
    public static class PeopleCard {
        private final ConcurrentHashMap<Integer, Object> fields = new ConcurrentHashMap<Integer, Object>();

        public void put(int field, Object value) {
            fields.put(field, value);
        }
    }
}
