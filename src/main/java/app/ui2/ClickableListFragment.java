/*
 * Lists rows from a loaded cursor and opens the tapped row's item. Each row's tag carries its
 * serial, which EventAdapter2.getItemIdFromTag reads. A row with a positive serial goes to
 * onItemClick, which subclasses can override. The loader callbacks keep cursorAdapter pointed at
 * the current cursor, or at none after a reset.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.Loader;

import app.adapter2.EventAdapter2;
import app.content.Event;
import app.util.ActionRouter;

/**
 * List screen whose rows open their item: a row's tag is its serial (read by
 * EventAdapter2.getItemIdFromTag), and a click on a row with a positive serial goes to
 * onItemClick. The loaded cursor goes to cursorAdapter.
 */
public abstract class ClickableListFragment extends BaseAdListFragment {

    /**
     * Set by subclasses. While it is null, the loader callbacks skip the swap.
     */
    protected CursorAdapter cursorAdapter;

    /**
     * One shared listener for every row. It is built once per fragment from a method reference, so
     * rows don't each allocate their own.
     */
    protected final View.OnClickListener itemClickListener = this::onRowClick;

    private void onRowClick(View v) {
        long id = EventAdapter2.getItemIdFromTag(v);
        // A serial of zero or below counts as no item, so the click is ignored.
        if (id > 0) {
            onItemClick(id);
        }
    }

    /**
     * Opens the event with this serial.
     */
    protected void onItemClick(long id) {
        ActionRouter.refresh(new Event(id));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (cursorAdapter != null) {
            // swapCursor hands the adapter the new cursor without closing the old one. The loader
            // still owns both.
            cursorAdapter.swapCursor(data);
        }
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            // Drops the adapter's hold on the cursor before the loader closes it, so rows never
            // read a closed cursor.
            cursorAdapter.swapCursor(null);
        }
    }
}
