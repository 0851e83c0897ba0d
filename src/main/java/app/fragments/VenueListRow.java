/*
 * Fills a section with the event types linked to an event or a venue. `onCreateLoader` picks the
 * query by section type: event sections ask the `Event` for its types, venue sections ask the
 * `Venue` for its event-types loader, and any other section gets no loader. `createAdapter` builds
 * an index adapter, and for events it also adds an `entity_name` column, config-driven grouping
 * and the section title as a header. Event sections can never be dragged, and this section draws
 * no divider.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;

import app.adapter.CardHost;
import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.RowAdapter2;
import app.config2.AppConfig;
import app.content.DataObject;
import app.content.Venue;
import app.model.SearchType;
import app.content.Event;
import app.util.EntityFactory;

public class VenueListRow extends AdapterSection
{

    public VenueListRow(Cursor item, CardHost host, DataObject attached)
    {
        super(item, host, attached);
    }


    // --------------------------------------------------------------------------------------------
    // Data Loader
    // --------------------------------------------------------------------------------------------


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The casts depend on the section type matching the item's class: an EVENT section must
        // hold an `Event` and a VENUE section a `Venue`, otherwise a `ClassCastException` is
        // thrown.
        return (isSectionType(SearchType.EVENT)) ?
                ((Event) item).queryTypes(getContext()) :
                (isSectionType(SearchType.VENUE) ?
                ((Venue) item).getEventTypesLoader(getContext()) : null);
    }


    @Override
    protected RowAdapter2 createAdapter()
    {
        FragmentActivity context = getActivity();
        IndexWithSubtitlesAdapter adapter = null;

        // Without an attached activity no adapter is built and null is returned.
        if(context != null)
        {
            adapter = new IndexWithSubtitlesAdapter(context);
            adapter.markAsLastRow();

            // Only event items get the extra `entity_name` column, the grouping switch from config
            // and the title header; venue items get the plain adapter.
            if(EntityFactory.isEvent(item))
            {
                adapter.addColumnFirst("entity_name");
                adapter.setGroupByHeader(AppConfig.isParticipantsAutoheaderEnabled());
                adapter.setHeaderText(title);
            }

            adapter.markAsLastRow();
        }

        return adapter;
    }


    @Override
    public boolean isDraggable()
    {
        // Event items are never draggable; every other item keeps the parent's rule.
        return EntityFactory.isEvent(item) ? false : super.isDraggable();
    }


    @Override
    protected boolean hasDivider()
    {
        return false;
    }
}
