/*
 * Parses a trimmed decimal long and falls back to the caller's default.
 */
package app.util;

/** Number parsing that falls back to a default. */
public final class NumberUtil {
    private NumberUtil() {
    }

    /** The decimal long in value, or the default when it is null or not a number. */
    public static Long parseLongOrDefault(String value, Long defaultValue) {
        if (value == null) return defaultValue;
        try {
            // " 42 " gives 42; "4.2", or a value outside Long's range, gives the default.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
