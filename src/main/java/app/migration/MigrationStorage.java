/*
 * Declares a store that receives migrated data through its take methods and reports, through its
 * null and empty checks, which parts are still unfilled; getAllData returns the contents as one
 * JSONObject.
 */
package app.migration;

import java.util.ArrayList;

import org.json.JSONObject;

public interface MigrationStorage {

    String getActiveUser();

    Boolean trackingStatusIsNull();

    boolean activeUserIsNull();

    void takeLevel(String levelName);

    void takeTrackingStatus(Integer status);

    void takeActiveUser(Object value);

    void takePeopleCard(Object value);

    void takeUserId(String userName, Object userId);

    Boolean userIdIsNull();

    JSONObject getAllData();

    Boolean userCardIsEmpty();

    Boolean tutorialJsonIsEmpty();

    Boolean ordersJsonIsEmpty();

    void takeTutorialData(ArrayList<?> list);

    void takeOrderData(ArrayList<?> list);
}
