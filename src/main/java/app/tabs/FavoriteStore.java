/*
 * Builds an ordered list of Tab objects from a JSON array of tab configs and answers lookups on
 * it. create reads the array from AppConfig, and the constructor keeps only the entries that are
 * objects. The type-filtered lookups build a fresh filtered list through tabsFor on every call, so
 * their positions count only the matching tabs.
 */
package app.tabs;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config2.AppConfig;
import app.tabs.NavTabs.Tab;

/**
 * The favourites screen's tabs (AppConfig.getFavTabs()); a nav's object types narrow them to the
 * tabs of those types.
 */
public class FavoriteStore {
    private final List<Tab> tabs = new ArrayList<>();

    public static FavoriteStore create() {
        return new FavoriteStore(AppConfig.getFavTabs());
    }

    /**
     * Entries that are not objects are dropped, because optJSONObject gives null for them. For
     * example, [{...}, "x", {...}] yields two tabs at positions 0 and 1.
     */
    public FavoriteStore(JSONArray config) {
        for (int i = 0; i < config.length(); i++) {
            JSONObject entry = config.optJSONObject(i);
            if (entry != null) {
                tabs.add(new Tab(entry));
            }
        }
    }

    public Tab getTab(int position) {
        return tabs.get(position);
    }

    /** The position of the tab with this name (table) or title; -1 when there is none. */
    public int indexOfName(String name) {
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            // A null or empty name never matches, so it always yields -1. Case is ignored, and the
            // first tab whose table or title matches wins.
            if (!TextUtils.isEmpty(name) && (name.equalsIgnoreCase(tab.getName()) || name.equalsIgnoreCase(tab.getTitle()))) {
                return i;
            }
        }
        return -1;
    }

    public int countTabs(String[] types) {
        return tabsFor(types).size();
    }

    /**
     * The position indexes the filtered list, not the full one, so it must be below countTabs for
     * the same types.
     */
    public Tab getTabForTypes(int position, String[] types) {
        return tabsFor(types).get(position);
    }

    public String getTabTitle(int position, String[] types) {
        return getTabForTypes(position, types).getTitle();
    }

    /** All tabs when no types are given. */
    private List<Tab> tabsFor(String[] types) {
        if (types == null || types.length == 0) {
            return tabs;
        }
        List<String> wanted = Arrays.asList(types);
        List<Tab> result = new ArrayList<>();
        for (Tab tab : tabs) {
            // Each Tab gives a single type, and the break keeps a tab from being added twice.
            for (String type : tab.getTypes()) {
                if (wanted.contains(type)) {
                    result.add(tab);
                    break;
                }
            }
        }
        return result;
    }
}
