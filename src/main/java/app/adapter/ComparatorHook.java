/*
 * Compares an AppComponent against a DataObject and returns an int result.
 */
package app.adapter;

import app.content.DataObject;
import app.component.AppComponent;

public interface ComparatorHook {
    int compare(AppComponent component, DataObject other);
}
