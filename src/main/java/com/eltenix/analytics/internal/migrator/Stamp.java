/*
 * Collects what Migrator finds in the old SDK's stored data, each value taken only while still
 * empty, and gives it all back as one JSON object (getAllData).
 */
package com.eltenix.analytics.internal.migrator;

import app.migration.FieldIndexes;
import app.migration.FieldNames;
import app.migration.MigrationStorage;

import com.eltenix.analytics.internal.logger.Logger;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Stamp implements MigrationStorage {
    private String level;
    private Integer trackingStatus;
    private Object activeUser;
    private String userName;
    private Object userId;
    private final JSONObject peopleCard = new JSONObject();
    private final JSONArray tutorial = new JSONArray();
    private final JSONArray orders = new JSONArray();

    @Override
    public String getActiveUser() {
        return activeUser == null ? null : activeUser.toString();
    }

    @Override
    public Boolean trackingStatusIsNull() {
        return trackingStatus == null;
    }

    @Override
    public boolean activeUserIsNull() {
        return activeUser == null;
    }

    @Override
    public void takeLevel(String levelName) {
        level = levelName;
    }

    @Override
    public void takeTrackingStatus(Integer status) {
        trackingStatus = status;
    }

    @Override
    public void takeActiveUser(Object value) {
        activeUser = value;
    }

    /**
     * value is the old people card, a map from field number to value: each number of
     * FieldIndexes is stored under its FieldNames name ("name", "age", ...).
     */
    @Override
    public void takePeopleCard(Object value) {
        Map<?, ?> card = (Map<?, ?>) value;
        for (int id : FieldIndexes.ids) {
            Object field = card.get(id);
            if (field != null) {
                put(peopleCard, FieldNames.getFieldName(id), field);
            }
        }
    }

    /**
     * Only text or a number is an id; any other value (an object of the old storage) is passed
     * over, so the user id stays empty for the next one.
     */
    @Override
    public void takeUserId(String userName, Object userId) {
        if (userId instanceof String || userId instanceof Number) {
            this.userName = userName;
            this.userId = userId;
        }
    }

    @Override
    public Boolean userIdIsNull() {
        return userId == null;
    }

    @Override
    public JSONObject getAllData() {
        JSONObject data = new JSONObject();
        put(data, "level", level);
        put(data, "trackingStatus", trackingStatus);
        put(data, "activeUser", activeUser);
        put(data, "userName", userName);
        put(data, "userId", userId);
        put(data, "peopleCard", peopleCard);
        put(data, "tutorial", tutorial);
        put(data, "orders", orders);
        return data;
    }

    @Override
    public Boolean userCardIsEmpty() {
        return peopleCard.length() == 0;
    }

    @Override
    public Boolean tutorialJsonIsEmpty() {
        return tutorial.length() == 0;
    }

    @Override
    public Boolean ordersJsonIsEmpty() {
        return orders.length() == 0;
    }

    /**
     * Tutorial steps are numbers: Migrator hands every list to both takers, so each keeps only
     * its own kind of item.
     */
    @Override
    public void takeTutorialData(ArrayList<?> list) {
        for (Object item : list) {
            if (item instanceof Number) tutorial.put(item);
        }
    }

    /**
     * Orders are the text ids of the user's purchases.
     */
    @Override
    public void takeOrderData(ArrayList<?> list) {
        for (Object item : list) {
            if (item instanceof String) orders.put(item);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.INSTANCE.error("[Migration] " + key, e);
        }
    }
}
