/*
 * Groups DataObject targets, each wrapped in an Entry, with an owner held by a weak reference so
 * the group does not keep that owner alive. Lookups scan the list in order: findEntry matches by
 * equals, and containsType matches by exact runtime class. getEntries hands out a copy, while the
 * list-taking constructor keeps the caller's list itself.
 */
package analytics;

import app.content.DataObject;
import app.model.FavoriteState;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ObserverGroup {

    public final WeakReference<Object> owner;
    private List<Entry> entries = new ArrayList<>();

    public ObserverGroup(FavoriteState event, DataObject dataObject, Object owner) {
        entries.add(new Entry(dataObject));
        this.owner = new WeakReference<>(owner);
    }

    public Entry findEntry(DataObject dataObject) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            // Entries without a target are skipped; the first equal target wins, and null is
            // returned when none matches.
            if (entry.target != null && entry.target.equals(dataObject)) {
                return entry;
            }
        }
        return null;
    }

    public boolean containsType(Class<?> itemClass) {
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            // The class must match exactly; a subclass of itemClass does not count.
            if (entry != null && entry.target != null && entry.target.getClass().equals(itemClass)) {
                return true;
            }
        }

        return false;
    }

    public static class Entry {
        public final DataObject target;

        public Entry(DataObject dataObject) {
            target = dataObject;
        }
    }

    public ObserverGroup(List<Entry> entries, Object owner) {
        // A null list keeps the empty default; a non-null list is stored without copying, so later
        // changes by the caller show up here.
        if (entries != null) {
            this.entries = entries;
        }
        this.owner = new WeakReference<>(owner);
    }

    public List<Entry> getEntries() {
        // Returns a snapshot, so changing it does not change the group.
        return new ArrayList<>(entries);
    }

}
