/*
 * Shows one link or feedback row for the main item, backed either by a data extension loaded from
 * the item or by a single built-in row. When styleOptions has url or feedback_set, the adapter is
 * seeded with a one-row cursor holding that value, and no loader is started. Otherwise the loader
 * fetches the data extension named by dataKey. On the attendee path, visibility depends on editing
 * mode and on whether the extension has a value.
 */
package app.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.adapter.CardHost;
import app.adapter.DetailsItem;
import app.adapter2.DetailRowAdapter;
import app.adapter2.RowAdapter2;
import app.content.DataObject;

/**
 * Let user interact with a link or continue with feedback via modal screen.
 */
public class LinkOrFeedbackFragment extends AdapterSection {

    // key of the data extension shown by this section
    protected String dataKey = cursor.getString(3);

    /**
     * Field initializers run after super returns, so dataKey is read from column 3 of the
     * inherited cursor once the base constructor has finished.
     */
    public LinkOrFeedbackFragment(Cursor data, CardHost viewer, DataObject mainItem) {
        super(data, viewer, mainItem);
    }

    @Override
    protected void initLoader() {
        // Limit initialization
        if (needsLoader()) {
            super.initLoader();
        }
    }

    @Override
    protected RowAdapter2 createAdapter() {
        // Null when the fragment has no activity, in which case no rows are seeded.
        RowAdapter2 row = createLoader();

        if (row != null) {
            row.markAsLastRow();
            // url is checked first, so when both options are present, only the url row is shown.
            if (styleOptions.has("url")) {
                // Fake item
                MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "value", "title", "subtitle", "link",
                        "picture_url", "table_name", "serial_ref" }, 1);
                // The single row uses _id -1 and puts the configured url in the value column; only
                // value and serial_ref carry data.
                cursor.addRow(new Object[] { -1, styleOptions.optString("url", ""), "", "", "", "", "", item.getSerial() });
                row.swapCursor(cursor);
            } else if (styleOptions.has("feedback_set")) {
                // Add constant item
                MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "value", "title", "subtitle", "link",
                        "picture_url", "table_name", "serial_ref" }, 1);
                cursor.addRow(new Object[] { -1, styleOptions.optString("feedback_set", ""), "", "", "", "", "", item.getSerial() });
                row.swapCursor(cursor);
            }
        }

        return row;
    }

    protected DetailRowAdapter createLoader() {
        FragmentActivity activity = getActivity();
        if (activity == null) return null;

        return new DetailRowAdapter(activity, null, title, styleType,
                false, dataKey, styleOptions, item);
    }

    @Override
    public DetailsItem.State getVisibility() {
        // Example: on /attendee while not editing, with a non-empty dataKey whose extension value
        // is empty, the section is hidden; while editing, it stays visible.
        if (source != null && source.getPath() != null && source.getPath().equals("/attendee")) {
            //special case, when in attendee mode, allow this section to be visible while editing
            if (!TextUtils.isEmpty(dataKey) && !source.isEditing()) {
                //check for a data extension value
                if (TextUtils.isEmpty(item.getDataExtension(dataKey))) {
                    return DetailsItem.State.HIDDEN;
                }
            }
            return DetailsItem.State.VISIBLE;
        }
        // Paths other than /attendee use the base section's visibility rule.
        return super.getVisibility();
    }

    private boolean needsLoader() {
        // A loader is needed only when neither static option gives the row its value.
        return !(styleOptions.has("url") || styleOptions.has("feedback_set"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.createDataExtensionCursor(dataKey);
    }

    /**
     * Get the key of the data extension shown by this section.
     */
    public String getDataKey() {
        return dataKey;
    }

    @Override
    public void refresh() {
        // Goes through the limited initLoader, so sections with url or feedback_set stay static on
        // refresh.
        initLoader();
    }
}
