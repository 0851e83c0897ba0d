/*
 * Callback receiving one map of string keys to string values.
 */
package app.adapter;

import java.util.Map;

public interface ParamsCallback {
    void onParams(Map<String, String> params);
}
