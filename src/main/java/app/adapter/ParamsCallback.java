package app.adapter;

import java.util.Map;

/**
 * Single abstract method; keys and values are both strings.
 */
public interface ParamsCallback {
    void onParams(Map<String, String> params);

    /** onParams under the names the sign-in code calls. */
    default void submit(Map<String, String> params) {
        onParams(params);
    }

    default void onResult(Map<String, String> params) {
        onParams(params);
    }
}
