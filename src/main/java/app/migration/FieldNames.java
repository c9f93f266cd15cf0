package app.migration;

public final class FieldNames {
    /**
     * Maps ids 1 to 7 to profile field names; any other id throws NullPointerException.
     */
    public static String getFieldName(int pName) {
        if(pName == 1)
            return  "name";
        if(pName == 2)
            return  "age";
        if(pName == 3)
            return  "email";
        if(pName == 4)
            return  "gender";
        if(pName == 5)
            return  "cheater";
        if(pName == 6)
            return  "phone";
        if(pName == 7)
            return  "photo";
        throw null;
    }
}
