/*
 * Parses the JSON array once, in the constructor, into an ordered list of tabs; every position
 * then indexes that list directly.
 */
package tabs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes screen's tabs as configured (AppConfig.getNoteTabs()): one tab per entry, with its
 * title (tab_name), the table its notes belong to (sql_table) and the object type (type).
 */
public class TabModel {

    public static class Tab {
        private final String title;
        private final String table;
        private final String type;

        Tab(String title, String table, String type) {
            this.title = title;
            this.table = table;
            this.type = type;
        }

        public String getTable() {
            return table;
        }

        /**
         * Wraps the single type in a one-element array that is built anew on each call.
         */
        public String[] getTypes() {
            return new String[]{type};
        }
    }

    private final List<Tab> tabs = new ArrayList<>();

    public TabModel(JSONArray data) {
        for (int i = 0; i < data.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and such entries are
            // skipped. Positions therefore count valid entries only: for an object, a number, then
            // an object, getCount is 2.
            JSONObject entry = data.optJSONObject(i);
            if (entry != null) {
                // optString gives an empty string for a missing key, so a tab never holds a null
                // field.
                tabs.add(new Tab(entry.optString("tab_name"), entry.optString("sql_table"), entry.optString("type")));
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 until getCount.
     */
    public Tab getTab(int position) {
        return tabs.get(position);
    }

    public int getCount() {
        return tabs.size();
    }

    public String getTitle(int position) {
        return tabs.get(position).title;
    }
}
