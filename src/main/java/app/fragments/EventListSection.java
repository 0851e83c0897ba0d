/*
 * Shows the events tied to an event, an index entry or a venue in an ExpandableItemsView that can
 * collapse past events. createContentView picks an adapter by section type and starts the loader;
 * onLoadFinished counts past and upcoming rows, swaps the cursor into the adapter and repopulates
 * the view through updateVisibility2. Rows are built on demand by the view's ItemViewFactory from
 * the adapter. Bus events carrying a StatusHolder repeat the visibility update while the section
 * is registered between its create or start and stop.
 */
package app.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import ui.feedback.FeedbackFactory;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.ExpandableItemsView;

import app.adapter.Attachable;
import app.adapter.CardHost;
import app.adapter.DetailsItem.State;
import app.adapter.ItemViewFactory;

import androidx.loader.content.Loader;

import app.content.ContentEntity;
import app.content.DataObject;
import app.content.Event;
import app.content.EventType;
import app.content.Venue;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;

import app.adapter2.EventAdapter2;
import app.adapter2.EventCursorAdapter;

import app.config2.AppConfig;

import app.model.SearchType;

import app.sync.StatusHolder;

import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.SqlCursorLoader;

import com.squareup.otto.Subscribe;

import app.bus.EventBus;

import java.util.Date;

public class EventListSection extends DetailsSection implements Attachable {
    private EventAdapter2 adapter;
    /**
     * A single listener shared by every row; onItemClick decides from the section type what a tap
     * opens.
     */
    protected View.OnClickListener clickListener = view -> onItemClick(view);

    private int itemCount = 0;
    private int hiddenCount = 0;


    public EventListSection(Cursor cursor, CardHost cardHost, DataObject parent) {
        super(cursor, cardHost, parent);
    }

    private void createAdapter() {
        FragmentActivity activity = getActivity();

        // Without an activity the adapter stays null, and createContentView then never starts the
        // loader.
        if (activity != null) {
            if (isSectionType(SearchType.VENUE)) {
                adapter = new EventCursorAdapter(activity, clickListener);
            } else if (isSectionType(SearchType.EVENT)) {
                adapter = ProductCore.getInstance().createActionCell(activity, clickListener);
            } else if (isSectionType(SearchType.INDEX)) {
                adapter = ProductCore.getInstance().createSpecialCell(activity, item, clickListener);
            } else {
                adapter = ProductCore.getInstance().createHeaderCell(activity, clickListener);
            }
        }
    }

    private void onItemClick(View view) {
        // Event sections, and index sections when the config flag is on, open the venue stored in
        // the row's tag; every other section type posts a speakers event for the row's item id.
        if (isSectionType(SearchType.EVENT) || (isSectionType(SearchType.INDEX) && AppConfig.isIndexScheduleSectionFallthroughToVenue())) {
            Object tag = view.getTag();
            long venueId = -1;

            if (tag instanceof Long) {
                venueId = (long) tag;
                // Zero or negative ids, and tags that are neither Long nor Integer, become -1; for
                // example an Integer tag of 0 gives venueId -1.
                venueId = venueId > 0 ? venueId : -1;
            } else if (tag instanceof Integer) {
                int integerId = (int) tag;
                venueId = integerId > 0 ? integerId : -1;
            }

            Venue venue = new Venue(venueId);

            // When the Venue reports no serial, a short message on the tapped view replaces
            // navigation.
            if (!venue.hasSerial()) {
                FeedbackFactory.fromView(view).setTextResource(StringIds.venueUnavailable).show();
            } else {
                ActionRouter.refresh(venue);
            }

        } else {
            long itemIdFromTag = EventAdapter2.getItemIdFromTag(view);
            ContentEntity.postSpeakersEvent(itemIdFromTag);
        }
    }


    // Past events beyond the view's visible threshold are collapsed.
    private void computeHiddenCount(Cursor cursor) {
        // Scans the cursor from its current position to the end, leaving it after the last row;
        // the end time falls back to the start time when empty.
        itemCount = cursor.getCount();

        int futureThreshold = 0;
        int currentLocMore = 0;
        long venueFirstId = 0;
        boolean hasMoreThanOneVenue = false;

        while (cursor.moveToNext()) {
            String endTime = cursor.getString(Event.projection().indexOfName("event.time_stop"));

            if (TextUtils.isEmpty(endTime)) {
                endTime = cursor.getString(Event.projection().indexOfName("event.time_start"));
            }

            Date pase = DateUtil.DateValue.parseUtc(endTime).getDate();

            if (pase != null && pase.before(DateUtil.currentDate())) {
                currentLocMore++;
            } else {
                futureThreshold++;
            }

            if (cursor.getCount() != 1 && !hasMoreThanOneVenue) {
                long venueSerial = cursor.getLong(Event.projection().indexOfName("venue.serial"));

                if (venueFirstId == 0) {
                    venueFirstId = venueSerial;
                } else if (venueFirstId != venueSerial) {
                    hasMoreThanOneVenue = true;
                }
            }
        }

        hiddenCount = 0;

        // Example with a view threshold of 3: 4 upcoming and 2 past rows hide both past rows; 1
        // upcoming and 5 past hide max(0, 5 - 3 + 1) = 3, so 3 of the 6 rows stay in view.
        if (currentLocMore > 0) {
            int defaultThreshold = ((ExpandableItemsView) sectionView).getThreshold();

            if (futureThreshold >= defaultThreshold) {
                hiddenCount = currentLocMore;
            } else {
                hiddenCount = Math.max(0, currentLocMore - defaultThreshold + futureThreshold);
            }
        }
    }


    private void bindView(ExpandableItemsView view) {
        if (adapter == null) {
            return;
        }

        // Clears old children first so populate does not append onto rows from an earlier load.
        if (view.getChildCount() > 0) {
            view.removeAllViews();
        }

        view.populate(hiddenCount, itemCount);
    }

    private void updateVisibility2() {
        // Before createContentView there is no view to update, so bus events and loads arriving
        // early change nothing on screen.
        if (sectionView != null) {
            // The section is shown only when the adapter has rows.
            if (getVisibility() != State.VISIBLE) {
                sectionView.setVisibility(View.GONE);
            } else {
                sectionView.setVisibility(View.VISIBLE);
            }

            bindView((ExpandableItemsView) sectionView);

            notifyUpdate();
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // Goes ahead for a null cursor, or for an open cursor still positioned before its first
        // row; a closed cursor, or one already moved past its start such as a cursor this method
        // has already scanned, is ignored.
        if ((data == null || !data.isClosed()) && (data == null || data.isBeforeFirst())) {
            if (data != null) {
                computeHiddenCount(data);
            }

            adapter.swapCursor(data);

            updateVisibility2();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The empty default loader is returned for any section type other than the three cases;
        // each case casts item to the matching content class.
        Loader<Cursor> loader = SqlCursorLoader.create(getContext());

        switch (sectionType) {
            case EVENT:
                loader = ((Event) item).queryDetail(getContext());
                break;

            case INDEX:
                loader = ((EventType) item).getEventsCursor(getContext());
                break;

            case VENUE:
                loader = ((Venue) item).getEventsLoader(getContext());
                break;

            default:
                break;
        }

        return loader;
    }

    @Override
    public State getVisibility() {
        // Unlike AdapterSection there is no footer case: the section shows only when the adapter
        // holds at least one row.
        if (adapter != null && adapter.getCount() > 0) {
            return State.VISIBLE;
        } else {
            return State.HIDDEN;
        }
    }

    @Override
    public View createContentView(ViewGroup parent) {
        ExpandableItemsView view = new ExpandableItemsView(parent.getContext());

        view.setViewCreator(new ItemViewFactory() {
            @Override
            public View createDividerView() {
                Context context = Controller.getAppContext();
                View divider = new View(context);
                // A full-width divider one pixel high.
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(ContextCompat.getColor(context, ResourceIdsOne.dividerColor));
                return divider;
            }

            @Override
            public View createItemView(int position, ViewGroup parent) {
                // Each expanded position is asked of the adapter without a view to reuse.
                return adapter.getView(position, null, parent);
            }
        });

        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setId(ResourceIds2.eventsList);
        view.setOrientation(LinearLayout.VERTICAL);
        createAdapter();

        if (adapter != null) {
            initLoader();
        }

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Posted to the main thread, so registration happens after onCreate returns when it is
        // called from another thread.
        AppUtils.runOnMainThread(() -> registerEvents());
    }

    @Override
    public void onStart() {
        // Registers again after a stop, so a restarted section keeps receiving events.
        registerEvents();
    }

    private void registerEvents() {
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
    }

    @Subscribe
    public void onRegistrationStateChanged(StatusHolder syncStatus) {
        updateVisibility2();
    }
}
