/*
 * Shows the game leaderboard as a single-choice list and hosts a game-stats child fragment in its
 * wrapper. The first rows come from GameApi, and they are replaced whenever an AttendeesEvent
 * arrives on the event bus. A cached loggedIn flag decides whether tapping a row opens that
 * entry's attendee through ActionRouter. The flag is computed when the view is created and again
 * on each PendingSyncEvent. Bus registration spans onCreate to onDestroy, so events can arrive
 * before the adapter exists.
 */
package app.game;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.loader.content.Loader;

import app.content.Attendee;

import java.util.ArrayList;

import app.resources.R;

import app.attendee2.DatabaseAccessKt;
import app.bus.EventBus;
import app.sync.AttendeeSyncManager;
import app.ui2.BaseFragment2;
import app.util.ActionRouter;

public class LeaderboardFragment extends BaseFragment2 {

    /**
     * Cached so a row tap does not query the database or sync manager. It starts false and can be
     * stale between the two refresh points.
     */
    private boolean loggedIn = false;
    private LeaderboardAdapter adapter;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not just while its view exists; paired
        // with the unregister in onDestroy.
        EventBus.register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }

    @com.squareup.otto.Subscribe
    public void onAttendeeDBDownload(AttendeeSyncManager.PendingSyncEvent event) {
        // Re-evaluates login state after a sync, so rows become tappable once the database and
        // list visibility allow it.
        loggedIn = isUserLoggedIn();
    }

    @com.squareup.otto.Subscribe
    public void onLeaderboardUpdated(final AttendeesEvent event) {
        // Events delivered before setUpViews has built the adapter are dropped, not queued. The
        // list then keeps the GameApi snapshot until the next event.
        if (adapter == null) {
            return;
        }

        adapter.setItems(event.getAttendees());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final GameStatsFragment gameStatsFragment = new GameStatsFragment();
        // Uses replace, not add, so recreating the view swaps in a fresh stats fragment instead of
        // stacking a second one in the wrapper.
        getChildFragmentManager().beginTransaction().replace(R.id.gameStatsFragmentWrapper, gameStatsFragment).commit();

        loggedIn = isUserLoggedIn();
    }

    @Override
    protected void setUpViews() {
        // Initial rows come from GameApi's current leaderboard; later updates arrive through
        // onLeaderboardUpdated.
        final ArrayList<LeaderboardEntry> entries = GameApi.getInstance().getLeaderboard();
        adapter = new LeaderboardAdapter(entries);
        setListAdapter(adapter);

        final ListView list = getListView();
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Taps while logged out are ignored.
                if (loggedIn) {
                    // The position indexes the adapter's current items, so it follows the latest
                    // setItems call. Only the entry id is carried into the Attendee handed to
                    // ActionRouter.
                    final LeaderboardEntry entry = adapter.getItems().get(position);
                    final Attendee attendee = new Attendee(entry.getEntryId());
                    ActionRouter.refresh(attendee);
                }
            }
        });
    }

    private boolean isUserLoggedIn() {
        // Needs both a database instance and attendee-list visibility; if either is missing the
        // user counts as logged out.
        return DatabaseAccessKt.getDatabase() != null
                && AttendeeSyncManager.getInstance().isAttendeeListVisible();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_leaderboard, container, false);
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {

    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return null;
    }

}
