/*
 * Lists an event's child events as rows through AdapterSection, using a header-cell adapter with
 * compact dates. Only Event items produce a loader; tapping a row posts a speakers event with the
 * item id read from the row's tag.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import app.adapter.CardHost;

import androidx.loader.content.Loader;

import app.content.ContentEntity;
import app.content.DataObject;
import app.content.Event;

import app.adapter2.EventAdapter2;
import app.adapter2.RowAdapter2;

import com.pritelor.core.model.ProductCore;

public class SessionListSection extends AdapterSection {

    public SessionListSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle b) {
        if (item instanceof Event) {
            return ((Event)item).queryChildEvents(getActivity());
        }

        return null;
    }

    @Override
    protected RowAdapter2 createAdapter() {
        // The listener reads the id from the tapped view, so one listener serves every row.
        EventAdapter2  adapter = ProductCore.getInstance().createHeaderCell(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContentEntity.postSpeakersEvent(EventAdapter2.getItemIdFromTag(v));

                }
            });

        adapter.setUseCompactDates(true);

        return adapter;
    }
}
