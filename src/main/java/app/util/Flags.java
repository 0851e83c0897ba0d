/*
 * Always reports false, whatever the state.
 */
package app.util;

public class Flags {
    public static boolean isEnabled() {
        return false;
    }
}
