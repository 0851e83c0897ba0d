/*
 * A list row for one event that copies the current cursor row into its own one-row MatrixCursor,
 * so the item keeps its data after the source cursor moves or closes. Rendering is handed to an
 * EventAdapter2 held by a weak reference. Tapping the date area sends the Event built from the
 * row's _id to ActionRouter.
 */
package analytics;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;

import com.selbero.azimov.Controller;

import app.adapter.ListItem;
import app.adapter2.EventAdapter2;
import app.content.Event;
import app.resources.ResourceIds2;
import app.util.ActionRouter;
import app.util.Logger;
import app.util.SqliteDB;

import java.lang.ref.WeakReference;
import java.util.Date;

public class EventFavoriteListItem implements ListItem {

    private final Context context = Controller.getAppContext();
    private WeakReference<EventAdapter2> listenerRef;
    private Event eventId;
    private Cursor rowCursor;
    private Date startTime;

    public EventFavoriteListItem(Cursor cursor, EventAdapter2 listener) {
        try {
            listenerRef = new WeakReference<>(listener);
            // The start time is read first, so if time_start is missing the exception leaves every
            // later field null.
            int dateColumn = cursor.getColumnIndexOrThrow("time_start");
            startTime = SqliteDB.getDate(cursor, dateColumn);
            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
            Object[] values = new Object[cursor.getColumnCount()];

            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every column is copied as a string, so the copy keeps text values instead of the
                // original column types.
                values[i] = cursor.getString(i);
            }

            matrixCursor.addRow(values);
            // Positions the copy on its only row so bindView can read it directly.
            matrixCursor.moveToFirst();
            rowCursor = matrixCursor;
            int _id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            eventId = new Event(_id);

        } catch (Exception e) {
            // Any failure is logged and swallowed, leaving the item partly built; for example, a
            // missing _id column leaves eventId null while rowCursor is already set.
            Logger.debug("EventFavoriteListItem", "Error in EventFavoriteListItem constructor");
        }
    }

    @Override
    public View createView(View convertView) {
        EventAdapter2 listener = listenerRef.get();
        // If the adapter has been garbage collected, an empty view is returned.
        if (listener == null) {
            return new View(Controller.getAppContext());
        }

        // A recycled view is reused only if it carries the event row tag; any other view is
        // replaced with a new one from the adapter.
        if (convertView == null || convertView.getTag(ResourceIds2.eventRowTag) == null) {
            convertView = listener.newView(context, rowCursor, null);
        }

        // Binding is skipped for a row with a single column.
        if (rowCursor.getColumnCount() > 1) {
            listener.bindView(convertView, context, rowCursor);
        }
        View dateDrawer = convertView.findViewById(ResourceIds2.dateDrawer);
        dateDrawer.setOnClickListener(view -> EventFavoriteListItem.this.openEvent(view));

        return convertView;
    }

    private void openEvent(View view) {
        ActionRouter.refresh(eventId);
    }

    @Override
    public Date getDate() {
        return startTime;
    }
}
