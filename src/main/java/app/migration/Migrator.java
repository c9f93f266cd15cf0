/*
 * Reads data out of an old storage object by reflection and passes it to the Stamp held in stamp.
 * findDataStorage picks such an object out of a HashMap by key and class simple name.
 * migrateFields sends lists, nested ConcurrentHashMaps and other field values to separate stamp
 * slots, and only while the stamp reports that slot as empty or null.
 */
package app.migration;

import android.content.Context;

import com.eltenix.analytics.internal.logger.Logger;
import com.eltenix.analytics.internal.migrator.Stamp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Migrator {
    /**
     * Created once per Migrator and receives every value migrateFields hands off.
     */
    public Stamp stamp;

    public Migrator(String key, Context context){
        this.stamp = new Stamp();
    }

    // Returns the value stored under key if it is a "DataStorage" instance
    public final Object findDataStorage(Object saved, String key){
        try {
            // Any failure here, including saved not being a HashMap or a null value under the key, is
            // logged and yields null.
            if (((HashMap) saved).size() > 0) {
                for (Object storedKey : ((HashMap) saved).keySet()) {
                    if (key.equals(storedKey.toString())) {
                        Object value = ((HashMap) saved).get(key);
                        // Only the simple name is compared, so a class named DataStorage in any
                        // package matches.
                        if (value.getClass().getSimpleName().equals("DataStorage")) {
                            return value;
                        }
                    }
                }
            }
        }
        catch (Exception e){
            Logger.INSTANCE.error("[Migration]", e);
            return null;
        }
        return null;
    }

    // Walks the fields of the old storage object via reflection and hands the found data to the stamp
    public final void migrateFields(Object source)throws NoSuchFieldException, IllegalAccessException {
        // The same string is used as the level name and as the user name passed to takeUserId.
        String key = source.toString();
        stamp.takeLevel(key);

        for (Field field : source.getClass().getDeclaredFields()) {
            if (field != null) {
                Field declaredField = source.getClass().getDeclaredField(field.getName());
                // Needed for private fields; without it get throws IllegalAccessException, which
                // propagates to the caller.
                declaredField.setAccessible(true);
                Object value = declaredField.get(source);
                if (value != null) {
                    if (stamp.userCardIsEmpty()) {
                        Field[] people = value.getClass().getDeclaredFields();
                        if (people.length > 0) {
                            // Every ConcurrentHashMap field of this value is handed over, because
                            // the empty check is not repeated inside the loop.
                            for (Field peopleField : people) {
                                Field declaredPeopleField = value.getClass().getDeclaredField(peopleField.getName());
                                declaredPeopleField.setAccessible(true);
                                Object peopleValue = declaredPeopleField.get(value);
                                if (peopleValue instanceof ConcurrentHashMap) {
                                    stamp.takePeopleCard(peopleValue);
                                }
                            }
                        }
                    }
                    if (value instanceof  ArrayList){
                        ArrayList list = (ArrayList)value;

                        if(stamp.tutorialJsonIsEmpty()){
                            stamp.takeTutorialData(list);
                        }

                        if(stamp.ordersJsonIsEmpty()){
                            stamp.takeOrderData(list);
                        }
                    }
                    else {
                        // Any value that is not a list, including one just scanned above, becomes
                        // the user id only while none is set, so the first such field that
                        // getDeclaredFields returns wins.
                        if (stamp.userIdIsNull()) {
                            stamp.takeUserId(key, value);
                        }
                    }
                }
            }
        }
    }
}
