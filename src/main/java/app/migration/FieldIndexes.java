/*
 * Shares the ids 1 through 7; copyIds returns a new array holding the first size ids.
 */
package app.migration;

public final class FieldIndexes {
    public static final int[] ids = new int[]{1, 2, 3, 4, 5, 6, 7};

    public static int[] copyIds(int size) {
        int[] copy = new int[size];
        System.arraycopy(ids, 0, copy, 0, size);
        return copy;
    }
}
