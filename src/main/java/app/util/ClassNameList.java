/*
 * Keeps an ordered list of unique class names with a parallel list of short names, and finds a
 * name's index by short name. Both lists are appended together and only for new names, so index i
 * refers to the same entry in each.
 */
package app.util;

import android.text.TextUtils;

import java.util.ArrayList;

public class ClassNameList {

    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<String> shortNames = new ArrayList<>();

    public ClassNameList(String... someClassNames) {
        for (String className : someClassNames)
            add(className);
    }

    private void addShortName(String name) {
        // The short name is the text after the last space: "x Foo" gives "Foo", while "a.b.C",
        // which has no space, is kept whole.
        int lastOccurrence = name.lastIndexOf(" ");
        shortNames.add(lastOccurrence >= 0 ? name.substring(lastOccurrence + 1) : name);
    }

    /**
     * Drops everything up to and including the first dot, so "app.Foo" gives "Foo"; a name without
     * a dot is returned unchanged.
     */
    private String stripFirstSegment(String className) {
        int firstOccurrence = className.indexOf('.');
        return firstOccurrence < 0 ? className : className.substring(firstOccurrence + 1);
    }

    public void add(String elem) {
        if (!names.contains(elem)) {
            names.add(elem);
            addShortName(elem);
        }
    }

    /**
     * An exact short-name match wins first. Otherwise both sides lose their first dot segment, so
     * "core.Foo" matches a stored "app.Foo". Returns -1 when neither pass finds a match.
     */
    public int indexOfName(String simpleName) {
        // start with short names
        for (int i = 0; i < shortNames.size(); i++) {
            if (shortNames.get(i).equals(simpleName))
                return i;
        }

        // then compare with the first segment removed
        for (int i = 0; i < shortNames.size(); i++) {
            if (stripFirstSegment(shortNames.get(i)).equals(stripFirstSegment(simpleName)))
                return i;
        }

        return -1;
    }

    /** indexOfName under the name the row adapters call. */
    public int indexOf(String name) {
        return indexOfName(name);
    }

    public String toCsv() {
        return TextUtils.join(",", names);
    }

    public String[] toArray() {
        return names.toArray(new String[names.size()]);
    }

}
