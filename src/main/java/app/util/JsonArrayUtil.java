package app.util;

import org.json.JSONArray;

public class JsonArrayUtil {
    /**
     * A marker that equals itself and null; nothing in this class refers to it.
     */
    private static final Object NULL = new Object() {
        public boolean equals(Object o) {
            return o == this || o == null;
        }

        @Override
        public String toString() {
            return "null";
        }
    };

    /**
     * Retrieves the first element in a JSON array if it exists.
     * @param jsonArray the array to parse (can be null or empty).
     * @return the first item in the list, or null if the
     *      list is null or empty. Non strings will be
     *      converted into strings.
     */
    public static String firstString(JSONArray jsonArray) {
        // optString with a null fallback gives null for a JSON null; other values, such as
        // numbers, come back as their text.
        return isEmpty(jsonArray) ? null : jsonArray.optString(0, null);
    }

    /**
     * Checks for whether the specified string is contained in the array.
     * @param element the string to find.
     * @param jsonArray the array to parse (can be null or empty).
     * @return boolean indicating whether the array has the specified string
     *      as a non-null element. Non-string items in the array are checked
     *      against their string representation.
     */
    public static boolean containsString(String element, JSONArray jsonArray) {
        if (element == null || isEmpty(jsonArray)) return false;
        for (int i = 0; i < jsonArray.length(); ++i) {
            // With no fallback given, optString turns a JSON null into "" rather than null, and a
            // number like 5 into "5", which then matches "5".
            if (element.equals(jsonArray.optString(i))) return true;
        }
        return false;
    }

    /**
     * Nullsafe utility function to determine if the jsonArray specified
     * is null, or has no elements.
     * @return true if the array was null or has 0 elements.
     */
    public static boolean isEmpty(JSONArray jsonArray) {
        return jsonArray == null || (jsonArray.length() == 0);
    }
}
