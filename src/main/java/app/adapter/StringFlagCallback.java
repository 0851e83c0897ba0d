/*
 * Callback receiving a name between two boolean flags in one call.
 */
package app.adapter;

public interface StringFlagCallback {
    /**
     * Result callback.
     */
    void onResult(boolean showLocation, String name, boolean isPublic);
}
