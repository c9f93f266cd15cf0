package app.migration;

import android.content.Context;

import com.eltenix.analytics.internal.logger.Logger;
import com.eltenix.analytics.internal.migrator.Stamp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class Migrator {
    public Stamp stamp;

    public Migrator(String key, Context context){
        this.stamp = new Stamp();
    }

    // Returns the value stored under key2 if it is a "DataStorage" instance
    public final Object findDataStorage(Object v, String key2){
        try {
            Object obj = null;
            // Any failure here, including v not being a HashMap or a null value under the key, is
            // logged and yields null.
            if (((HashMap) v).size() > 0) {
                for (Object obj2 : ((HashMap) v).keySet()) {
                    if (key2.equals(obj2.toString())) {
                        obj = ((HashMap) v).get(key2);
                        // Matches by simple class name only, so the package is not checked.
                        if (obj.getClass().getSimpleName().equals("DataStorage")) {
                            return obj;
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
        String cv;
        // The same string serves as the level name and as the user name for takeUserId.
        String key = cv = source.toString();
        stamp.takeLevel(cv);

        for (Field field : source.getClass().getDeclaredFields()) {
            if (field != null) {
                String cfn;
                Field declaredField = source.getClass().getDeclaredField(cfn = field.getName());
                // Private fields can only be read after this; reflection exceptions propagate to
                // the caller.
                declaredField.setAccessible(true);
                Object value;
                if ((value = declaredField.get(source)) != null) {
                    // Each field value's own fields are scanned for a ConcurrentHashMap while no
                    // people card is stored.
                    if (stamp.UserCardIsEmpty()) {
                        Field[] people;
                        if ((people = value.getClass().getDeclaredFields()).length > 0) {
                            for (Field peopleField : people) {
                                String people_fn;
                                Field declaredPeopleField = value.getClass().getDeclaredField(people_fn = peopleField.getName());
                                declaredPeopleField.setAccessible(true);
                                Object oj_people = declaredPeopleField.get(value);
                                if (oj_people instanceof ConcurrentHashMap) {
                                    stamp.takePeopleCard(oj_people);
                                }
                            }
                        }
                    }
                    // One list may feed both tutorial and order data, each only while still empty.
                    if (value instanceof  ArrayList){
                        ArrayList list = (ArrayList)value;

                        if(stamp.tutorialJsonIsEmpty()){
                            stamp.takeTutorialData(list);
                        }

                        if(stamp.ordersJsonIsEmpty()){
                            stamp.getOrderData(list);
                        }
                    }
                    else {
                        // Other values become the user id while none is set, so field order
                        // decides which one wins.
                        if (stamp.UserIdIsNull()) {
                            stamp.takeUserId(key, value);
                        }
                    }
                }
            }
        }
    }
}
