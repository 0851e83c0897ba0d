/*
 * Derives what one screen shows from its navigation target and screen item: a display title, a map
 * of selected semantic values, and the layout array. The title is expanded against the navigation
 * item's template data, then split on '|' into alternatives. The first alternative that is either
 * plain text or a SEMANTICS_ setting with a non-empty value wins. The URI parameters are parsed as
 * a JSON object, and only keys named in the given set are kept. The title is resolved before the
 * semantics because parse errors are logged with it.
 */
package com.pritelor.core.model;

import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.DataObject;
import app.resources.Settings;
import analytics.Nav;
import app.util.Logger;

public class ScreenData {
    private final static CharSequence SEMANTICS_PREFIX = "SEMANTICS_";

    private JSONArray layoutJson;

    private String screenTitle;
    /**
     * Only keys listed in the semanticNames argument appear here; stays empty when the parameters
     * are empty or not a JSON object.
     */
    private Map<String, String> semantics = new HashMap<>();

    public ScreenData(final Nav navigation, Set<String> semanticNames, final ScreenItem screenItem) {
        this(navigation, screenItem.getTitle(), screenItem.getUriParams(), semanticNames, screenItem.getTabs());
    }

    /**
     * A JSONException stops the loop, but keys already copied stay in the map.
     */
    private void parseSemantics(final String uriParam, final Set<String> semanticNames) {
        if (!TextUtils.isEmpty(uriParam)) {
            try {
                JSONObject obj = new JSONObject(uriParam);

                Iterator<String> iter = obj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    if (semanticNames.contains(key)) {
                        semantics.put(key, obj.getString(key));
                    }
                }
            }
            catch (JSONException jsonException) {
                Logger.debug("Screen", screenTitle + ": " + jsonException.getMessage());
            }
        }
    }

    /**
     * A null title from pickTitle is stored as "", so getTitle never returns null.
     */
    private void resolveTitle(Nav nav,
                              String title) {
        String description = pickTitle(nav, title);

        screenTitle = description == null ? "" : description;
    }


    /**
     * Null or empty titles are returned untouched. Otherwise, for example "SEMANTICS_A|Agenda"
     * with SEMANTICS_A unset skips the first alternative and yields "Agenda". If every alternative
     * is an unset setting, text keeps the full expanded string, which still contains the prefix,
     * so "" is returned.
     */
    private String pickTitle(Nav nav,
                             String title) {
        if (TextUtils.isEmpty(title)) {
            return title;
        }

        String text;

        // With no resolvable item, the raw title is used without template expansion.
        DataObject item = nav.resolveItem();

        if (item != null) {
            text = item.expandTemplate(Controller.getAppContext(), title, null, false);
        }
        else {
            text = title;
        }

        String[] options = text.split("\\|");

        // the first alternative that does not resolve to an empty semantics value wins
        for (String choice : options) {
            String newTitle = choice;

            if (choice.contains(SEMANTICS_PREFIX)) {
                newTitle = Settings.getStringNoDefault(choice);

                if (TextUtils.isEmpty(newTitle)) {
                    continue;
                }
            }

            text = newTitle;
            break;
        }


        // This also blanks a winning setting value that itself contains the prefix.
        return text.contains(SEMANTICS_PREFIX) ? "" : text;

    }

    /**
     * resolveTitle runs first so that screenTitle is set when parseSemantics logs a parse error.
     */
    public ScreenData(Nav nav,
                      String commonName,
                      String uriParams,
                      Set<String> semanticNames,
                      JSONArray layoutJson) {
        resolveTitle(nav, commonName);
        parseSemantics(uriParams, semanticNames);

        this.layoutJson = layoutJson;
    }

    public Map<String, String> getSemantics() {
        return semantics;
    }

    public JSONArray getLayoutJson() {
        return layoutJson;
    }

    public String getTitle() {
        return screenTitle;
    }
}
