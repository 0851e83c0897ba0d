/*
 * Shows the first cursor column as one line of text per row by wrapping each value in a row item
 * and drawing its label. getItem moves the adapter's cursor to the given position and builds a new
 * item there. A subclass that overrides createItem therefore changes both what is shown and what
 * getItem returns.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import analytics.TagValue;
import app.adapter.RowItem;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;

public class TitledCursorAdapter extends CursorAdapter {

    protected RowItem createItem(Cursor cursor) {
        // Only column 0 is read, as the item's name.
        String name = cursor.getString(0);
        return new TagValue(name);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        RowItem item = createItem(cursor);
        ((TextView) view.findViewById(ResourceIds2.listItemText)).setText(item.getLabel());
    }

    @Override
    public Object getItem(int pos) {
        Cursor cursor = getCursor();
        // Moves the shared cursor, and throws if no cursor is set.
        cursor.moveToPosition(pos);
        return createItem(cursor);
    }

    public TitledCursorAdapter(Context context, Cursor cursor) {
        // Auto-requery is on for the given cursor.
        super(context, cursor, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(ResourceIds.textListItem, parent, false);
    }
}
