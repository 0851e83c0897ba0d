/*
 * Picks the GameTab subclass from the tab object's "type" string; an unknown type gives null, and
 * a missing "type" makes getString throw JSONException.
 */
package app.game;

import org.json.JSONException;
import org.json.JSONObject;

public class GameTabParser {

    public static GameTab parse(JSONObject tabObject) throws JSONException {
        switch (tabObject.getString("type")) {
            case "actions": return new ActionsTab(tabObject);
            case "my_code": return new CodeTab(tabObject);
            case "my_network": return new NetworkTab(tabObject);
            default: return null;
        }
    }
}
