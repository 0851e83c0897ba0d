/*
 * Shows a network tab's attendees in a grid, loaded through a loader whose query takes the tab's
 * attendee ids joined into a comma list. A finished cursor with at least one row gets one extra
 * blank row, which the attendee adapter hides as the last cell. An empty result shows an empty
 * view whose text depends on whether the attendee list is visible. The tab comes in through the
 * arguments, and a bus update for the same key replaces it and restarts the loader.
 */
package app.game;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.content.Attendee;
import app.content.Theme;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import app.sync.AttendeeSyncManager;

import app.ui2.BaseScreenFragment;

import app.util.ViewUtil;

import com.squareup.otto.Subscribe;

public class NetworkFragment extends BaseScreenFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private AttendeeCursorAdapter attendeeAdapter;
    private NetworkTab networkTab;

    private void bindEmptyView(View emptyView) {
        // Visible list: themed empty icon with the empty title and subtitle. Otherwise: the
        // attendee placeholder, the unavailable title and no subtitle.
        final boolean isAttendeesVisible = AttendeeSyncManager.getInstance().isAttendeeListVisible();

        ImageView imageView = emptyView.findViewById(ViewIds.emptyGame);
        TextView titleView = emptyView.findViewById(ViewIds.emptyTitle);
        TextView subtitleView = emptyView.findViewById(ViewIds.emptySubtitle);

        Drawable icon;
        int messageResId;

        if (isAttendeesVisible) {
            icon = Theme.DrawableLookup.of(getActivity())
                    .withResId(DrawableIds.emptyNetworkIcon)
                    .build();

            messageResId = StringIds.networkEmptyTitle;
            subtitleView.setText(StringIds.networkEmptySubtitle);
        } else {
            icon = ViewUtil.getPlaceholder(getActivity(), ViewUtil.PlaceholderType.ATTENDEE);
            messageResId = StringIds.networkUnavailableTitle;
            subtitleView.setVisibility(View.GONE);
        }

        imageView.setImageDrawable(icon);
        titleView.setText(messageResId);
    }

    public static NetworkFragment newInstance(NetworkTab tab) {
        NetworkFragment fragment = new NetworkFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("ARG_GAME_TAB_MY_NETWORK", tab);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (attendeeAdapter != null) {
            // The adapter lets go of the cursor the loader is about to release.
            attendeeAdapter.swapCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the view exists, because onCreateLoader reads networkTab.
        networkTab = getArguments().getParcelable("ARG_GAME_TAB_MY_NETWORK");
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        // The adapter and loader belong to the view, so an update arriving without one is ignored.
        if (getView() == null) {
            return;
        }

        if (networkTab.getKey().equals(event.getTab().getKey())) {
            networkTab = (NetworkTab) event.getTab();
            // The restart makes onCreateLoader run again with the new tab's ids.
            loadAttendees();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gridView = view.findViewById(ViewIds.attendees);
        attendeeAdapter = new AttendeeCursorAdapter(this);
        gridView.setAdapter(attendeeAdapter);

        View emptyView = view.findViewById(ViewIds.attendeesEmpty);
        bindEmptyView(emptyView);
        // The grid shows this view while the adapter has no items, that is when the cursor is null
        // or empty.
        gridView.setEmptyView(emptyView);

        loadAttendees();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The spacer is added only when there is at least one attendee, so an empty result keeps a
        // count of 0 and the empty view shows. Example: 6 attendees give 7 rows, and the adapter
        // hides the row at position 6.
        if (cursor != null && cursor.getCount() > 0) {
            // Append an empty spacer row after the attendees
            String[] columns = {"_id", "first_name", "last_name", "picture_url", "subtitle"};
            MatrixCursor spacerCursor = new MatrixCursor(columns);
            // Values follow the column order, with -1 as the spacer's id.
            spacerCursor.addRow(new Object[]{-1, "", "", "", ""});
            MergeCursor mergedCursor = new MergeCursor(new Cursor[]{cursor, spacerCursor});
            attendeeAdapter.swapCursor(mergedCursor);
        } else {
            attendeeAdapter.swapCursor(cursor);
        }
    }

    private void loadAttendees() {
        // restartLoader drops any existing loader 0 and starts a new query, whereas initLoader
        // would reuse the old result.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids are joined into text, for example [3, 7] becomes "3,7"; a tab with no attendee ids
        // gives "", which matches no attendee.
        String userSerials = networkTab.getAttendeeIds() == null ? "" : TextUtils.join(",", networkTab.getAttendeeIds());
        return Attendee.queryAttendeesBySerials(getContext(), userSerials);
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_game_tab_my_network, container, false);
    }
}
