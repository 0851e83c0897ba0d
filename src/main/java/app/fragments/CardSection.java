/*
 * Lists the items related to the current item inside a details section. The loader comes from the
 * item's createRelatedCursor, and createAdapter picks the row adapter by the item's type: events
 * get a detail cell adapter with compact dates, venues get a VenueCursorAdapter, and any other
 * type, or a missing activity, yields null.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.adapter.CardHost;
import app.adapter2.EventAdapter2;
import app.adapter2.RowAdapter2;
import app.adapter2.VenueCursorAdapter;
import app.content.ContentEntity;
import app.content.DataObject;
import app.content.Event;
import app.content.Venue;

import com.pritelor.core.model.ProductCore;

/**
 * Section that lists the items related to the current item.
 */
public class CardSection extends AdapterSection {

    public CardSection(Cursor cursor, CardHost cardHost, DataObject item) {
        super(cursor, cardHost, item);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.createRelatedCursor(context);
    }

    @Override
    protected RowAdapter2 createAdapter() {
        RowAdapter2 adapter = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (item instanceof Event) {
                EventAdapter2 ev = ProductCore.getInstance().createDetailCell(activity, null, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row's item id is read back from the clicked view's tag and posted as
                        // a speakers event.
                        ContentEntity.postSpeakersEvent(EventAdapter2.getItemIdFromTag(v));
                    }
                });

                adapter = ev;
                ev.setUseCompactDates(true);
            } else if (item instanceof Venue) {
                adapter = new VenueCursorAdapter(activity);
            }
        }
        return adapter;
    }
}
