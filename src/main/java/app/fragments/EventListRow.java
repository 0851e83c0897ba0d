/*
 * Fills a section with rows related to the item, using a cursor loader and an adapter that are
 * both chosen by the item's type. Event types, events and venues load their own related cursor;
 * any other item falls back to a generic SQL cursor loader. For the adapter, event types get an
 * index adapter and venues get a venue adapter. Anything else gets a core detail cell whose click
 * opens the event whose serial is stored on the tapped row.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import com.pritelor.core.model.ProductCore;

import app.adapter2.EventAdapter2;
import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.RowAdapter2;
import app.adapter2.VenueCursorAdapter;
import app.adapter.CardHost;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.Venue;
import app.util.SqlCursorLoader;

public class EventListRow extends AdapterSection
{

    public EventListRow(Cursor item, CardHost host, DataObject attached)
    {
        super(item, host, attached);
    }


    // --------------------------------------------------------------------------------------------
    // Data Loader
    // --------------------------------------------------------------------------------------------


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Only these three types provide `createRelatedCursor`; every other item gets an
        // `SqlCursorLoader` built from the section's context.
        return item instanceof EventType || item instanceof Event || item instanceof Venue ?
                item.createRelatedCursor(context) : SqlCursorLoader.create(getContext());
    }

    @Override
    protected RowAdapter2 createAdapter()
    {
        FragmentActivity context = getActivity();
        RowAdapter2 adapter = null;

        // `getActivity()` is null while the section is detached, so the method returns a null
        // adapter instead of building one.
        if(context != null)
        {

            // Checks run in order, so an `EventType` is tested before `Venue`, and the detail cell
            // is the fallback for everything else, events included.
            adapter = item instanceof EventType ? new IndexWithSubtitlesAdapter(context) :
                item instanceof Venue ? new VenueCursorAdapter(context) :
                ProductCore.getInstance().createDetailCell(context, null, new View.OnClickListener()
                {
                    // Opens the event whose serial is stored on the clicked row.
                    @Override
                    public void onClick(View view)
                    {
                        // The row's event serial is read back from the clicked view's tag, so
                        // whatever adapter binds these rows must have stored it there.
                        long serial = EventAdapter2.getItemIdFromTag(view);
                        new Event(serial).openDetails();
                    }
                });

            // All three adapter kinds are marked as the last row in the same way.
            adapter.markAsLastRow();
        }

        return adapter;
    }
}
