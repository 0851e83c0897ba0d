/*
 * Holds Tab, a read-only view over one tab's JSON config. Each getter reads its key on demand, so
 * later changes to the same JSONObject show through.
 */
package app.tabs;

import org.json.JSONObject;

/**
 * The favourites screen's tabs as the event configures them (CONFIG_fav_tabs).
 */
public final class NavTabs {

    private NavTabs() {
    }

    /**
     * One tab: its title (tab_name), the table its items come from (sql_table: event, event_type,
     * venue, attendee), its object type code (type) and its kind (style: fav, meeting, friend,
     * note), with optional max_degree, force_login and empty-view texts.
     */
    public static class Tab {
        private final JSONObject config;

        public Tab(JSONObject config) {
            this.config = config;
        }

        public String getTitle() {
            return config.optString("tab_name");
        }

        public String getName() {
            return config.optString("sql_table");
        }

        public String getType() {
            // A tab with no style counts as a fav tab.
            return config.optString("style", "fav");
        }

        /**
         * This is always a one-element array. A missing type gives an empty string, which
         * FavoriteStore's filter compares like any other value.
         */
        public String[] getTypes() {
            return new String[]{config.optString("type")};
        }

        public int getMaxDegree() {
            // Gives 0 when max_degree is absent or not numeric.
            return config.optInt("max_degree", 0);
        }

        public boolean isForceLogin() {
            return config.optBoolean("force_login", false);
        }

        public String getEmptyTitle() {
            // The null fallback lets callers tell an absent text apart from one that is set.
            return config.optString("empty_view_title", null);
        }

        public String getEmptySubtitle() {
            return config.optString("empty_view_subtitle", null);
        }
    }
}
