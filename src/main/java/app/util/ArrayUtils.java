/*
 * Static helpers that convert between long arrays and Long lists, and that test, join and
 * concatenate string arrays. None of them keep any state.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

/** Conversions between long arrays (Bundle) and lists. */
public final class ArrayUtils {
    /**
     * Private so the class is never instantiated.
     */
    private ArrayUtils() {
    }

    /** A null array gives an empty list. */
    public static ArrayList<Long> toLongList(long[] values) {
        ArrayList<Long> list = new ArrayList<>();
        if (values != null) {
            // Each value is boxed into a Long.
            for (long value : values) list.add(value);
        }
        return list;
    }

    /** True when values holds value (ignoring case if asked), after trimming each value. */
    public static boolean containsString(String[] values, String value, boolean ignoreCase) {
        // values must be non-null with non-null entries. Only the candidates are trimmed, not
        // value, so " a " matches "a" but "a" does not match " a ".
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
        // Each Long is unboxed, so a null element throws a NullPointerException.
        for (int i = 0; i < array.length; i++) array[i] = values.get(i);
        return array;
    }

    /** True when every value of a is in b (values compared trimmed). */
    public static boolean isSubsetOf(String[] a, String[] b) {
        for (String value : a) {
            // The comparison is case-sensitive. a = {" x"} and b = {"x ", "y"} give true, because
            // both sides end up trimmed to "x".
            if (!containsString(b, value.trim(), false)) return false;
        }
        return true;
    }

    /** prefix + itemPrefix + items[0] + separator + itemPrefix + items[1] ... + suffix; "" when there are no items. */
    public static String joinStrings(String prefix, String itemPrefix, String separator, String suffix, String... items) {
        if (items == null || items.length == 0) return "";
        // Worked example: prefix "(", itemPrefix "#", separator "," and suffix ")" with items "a"
        // and "b" give "(#a,#b)". The separator goes only between items.
        StringBuilder builder = new StringBuilder(prefix);
        for (int i = 0; i < items.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(itemPrefix).append(items[i]);
        }
        return builder.append(suffix).toString();
    }

    public static boolean containsObject(String[] values, String value) {
        // An exact equals match with no trimming. A null array gives false, and a null value
        // matches a null entry.
        return values != null && java.util.Arrays.asList(values).contains(value);
    }

    /** The values of a, then those of b. */
    public static String[] concat(String[] a, String[] b) {
        // copyOf pads the copy with nulls up to the combined length, and arraycopy then fills the
        // tail. For example, {"a"} and {"b", "c"} give {"a", "b", "c"}. Both arrays must be
        // non-null.
        String[] result = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
