/*
 * Holds two small static helpers: one closes a cursor while tolerating null or an already closed
 * cursor, and one joins enum names with commas.
 */
package app.util;

import android.database.Cursor;

import java.util.EnumSet;

public class CursorUtil {
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Names follow declaration order, so {A, B} gives "A,B" and an empty set gives "".
     */
    public static String joinEnumNames(EnumSet<?> enumSet) {
        StringBuilder builder = new StringBuilder();
        for (Enum val : enumSet) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(val);
        }
        return builder.toString();
    }
}
