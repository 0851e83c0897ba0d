/*
 * Holds a picture's url, height and width read from JSON and writes them back under the same keys.
 * A read error is only logged, so fields before the failing key keep their values and later ones
 * stay null or 0.
 */
package analytics;

import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureInfo {

	private final static String TAG = "rw.c0";

    String url;
    int height;
    int width;

    public PictureInfo(JSONObject obj) {
        try {
            this.url = obj.getString("url");
            this.height = obj.getInt("height");
            this.width = obj.getInt("width");
        } catch (JSONException error) {
            Logger.logDebug(TAG, "error creating picture", error);
        }
    }

    public JSONObject toJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("url", url);
            obj.put("height", height);
            obj.put("width", width);
        } catch (JSONException error) {
            Logger.logDebug(TAG, "error creating picture json", error);
        }

        return obj;
    }

    public String getUrl() {
        return url;
    }
};
