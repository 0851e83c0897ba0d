package app.util;

import java.util.ArrayList;
import java.util.List;

/** Conversions between long arrays (Bundle) and lists. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** A null array gives an empty list. */
    public static ArrayList<Long> toLongList(long[] values) {
        ArrayList<Long> list = new ArrayList<>();
        if (values != null) {
            for (long value : values) list.add(value);
        }
        return list;
    }

    /** True when values holds value (ignoring case if asked), after trimming each value. */
    public static boolean containsString(String[] values, String value, boolean ignoreCase) {
        for (String candidate : values) {
            String trimmed = candidate.trim();
            if (ignoreCase ? trimmed.equalsIgnoreCase(value) : trimmed.equals(value)) return true;
        }
        return false;
    }

    /** A null list gives an empty array. */
    public static long[] toLongArray(List<Long> values) {
        if (values == null) return new long[0];
        long[] array = new long[values.size()];
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }
}
