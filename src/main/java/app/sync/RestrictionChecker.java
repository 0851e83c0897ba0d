/*
 * Decides whether the current user may use a feature or a UI element by matching restriction keys
 * against the user's role or permission names. A restriction is a JSON object, and each key with
 * value 1 names a role that is allowed. RestrictionBuilder creates such objects from Feature
 * names. isAllowed and getAvailability use the session user's roles when role-based restriction is
 * configured, and stored permissions otherwise. isFeatureAllowed always uses stored permissions.
 */
package app.sync;

import android.content.Context;

import com.pritelor.core.model.ProductCore;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;

import app.util.AppUtils;
import app.util.Logger;

import session.Role;
import session.User;
import session.UserManager;

public class RestrictionChecker {

    private static RestrictionChecker instance;

    /**
     * Creates the shared instance on first use.
     */
    public static RestrictionChecker getInstance() {
        if (instance == null) {
            instance = new RestrictionChecker();
        }
        return instance;
    }

    /**
     * Each constant becomes a key with underscores turned into dots, for example
     * attendee_messaging_instant becomes "attendee.messaging.instant".
     */
    public enum Feature {
        attendee_list,
        attendee_messaging_instant,
        attendee_messaging_email,
        attendee_stream,
        attendee_polls,
        custom_p1,
        custom_p2,
        custom_p3,
        custom_p4,
        custom_p5,
        custom_p6,
        custom_p7,
        custom_p8,
        media_video,
        action_connections
    }

    public enum Availability {HIDDEN, DISABLED, NORMAL}

    public static class RestrictionBuilder {
        JSONObject restrictions = new JSONObject();

        public static RestrictionBuilder forFeature(Feature feature) {
            RestrictionBuilder builder = new RestrictionBuilder();
            builder.addFeature(feature);
            return builder;
        }

        public RestrictionBuilder addKey(String key) {
            try {
                // The value is stored as the string "1". hasMatchingKey reads it with optInt,
                // which converts "1" to 1.
                restrictions.put(key, "1");
            } catch (JSONException e) {
                Logger.logDebug("Restriction", "add", e);
            }
            return this;
        }

        public RestrictionBuilder addFeature(Feature feature) {
            String key = feature.toString().replaceAll("_", ".");
            addKey(key);
            return this;
        }

        public JSONObject toJson() {
            return restrictions;
        }
    }

    /**
     * With role-based restriction on and no user session, the list is empty, so every non-empty
     * restriction is denied.
     */
    private List<String> getRestrictions() {
        List<String> restrictions;
        if (AppConfig.isAccessRestrictionUserRolesEnabled()) {
            UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
            User user = userManager.getSession();
            restrictions = new LinkedList<>();
            if (user != null) {
                for (Role role : user.getRoles()) {
                    restrictions.add(role.getName());
                }
            }
        } else {
            restrictions = SyncPrefs.getUserPermissions();
        }
        return restrictions;
    }

    /**
     * Only a denial changes the result. A field of "enabled" gives DISABLED, and "visible" or
     * "hidden" gives HIDDEN. An allowed key, an empty key or field, or any other field name gives
     * NORMAL.
     */
    public Availability getAvailability(Context context, String key, String field) {

        if (AppUtils.isNotEmpty(key) && AppUtils.isNotEmpty(field)) {
            if (!isAllowed(context, key)) {
                if (field.equals("enabled")) {
                    return Availability.DISABLED;
                } else if (field.equals("visible") || field.equals("hidden")) {
                    return Availability.HIDDEN;
                }
            }
        }
        return Availability.NORMAL;
    }

    /**
     * The context is not used; the result depends only on the role list and the restriction text.
     */
    public boolean isAllowed(Context context, String restrictions) {
        return matchesRestrictions(getRestrictions(), restrictions);
    }

    /**
     * Tests whether the user has the required permissions to use the specified feature, always
     * checking against the stored user permissions.
     *
     * @param feature the feature to test
     * @return true if the user has permissions to use the given feature
     */
    public boolean isFeatureAllowed(Feature feature) {
        List<String> userPermissions = SyncPrefs.getUserPermissions();
        return hasMatchingKey(userPermissions, RestrictionBuilder.forFeature(feature).toJson());
    }

    /**
     * An empty restriction allows everyone. JSON text is matched by its keys, and for example
     * {"speaker":1,"staff":0} allows the role speaker but not staff. Text that is not JSON, such
     * as speaker, must equal a role name exactly.
     */
    private boolean matchesRestrictions(List<String> roles, String restrictions) {
        boolean matches = true;

        if (AppUtils.isNotEmpty(restrictions)) {
            try {
                JSONObject json = new JSONObject(restrictions);
                matches = hasMatchingKey(roles, json);

            } catch (JSONException authException) {
                // Not JSON: treat the value as a single role name
                matches = roles.contains(restrictions);
            }
        }

        return matches;

    }

    /**
     * Returns true on the first key with value 1 that is in the list. A null object, an empty
     * object {} or a list with no match gives false.
     */
    private boolean hasMatchingKey(List<String> roles, JSONObject json) {
        if (json != null) {
            Iterator keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                int value = json.optInt(key);
                if (value == 1 && roles.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    //Prevent direct instantiation.
    protected RestrictionChecker() { }
}
