/*
 * Maps each id from 1 to 7 to a field name string.
 */
package app.migration;

public final class FieldNames {
    public static String getFieldName(int id) {
        if(id == 1)
            return  "name";
        if(id == 2)
            return  "age";
        if(id == 3)
            return  "email";
        if(id == 4)
            return  "gender";
        if(id == 5)
            return  "cheater";
        if(id == 6)
            return  "phone";
        if(id == 7)
            return  "photo";
        // throw null raises a NullPointerException for any id outside 1 to 7.
        throw null;
    }
}
