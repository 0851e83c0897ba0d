/*
 * Hosts a child Fragment inside a FrameLayout whose id comes from the subclass, showing real
 * content for a signed-in attendee and an empty-state screen otherwise. loadContent and the
 * attendee login and database download bus events all go through showContent, which builds the
 * arguments and hands the fragment to showFragment. The section registers on the bus in onCreate
 * and onStart and unregisters in onStop. The top margin must be set before createContentView,
 * which is the only place it is applied.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.adapter.BackHandler;
import app.adapter.Attachable;
import app.adapter.CardHost;
import app.adapter.ResizableItem;

import app.content.DataObject;

import app.attendee2.DatabaseAccessKt;

import app.model.FeatureType;

import app.sync.AttendeeSyncManager;
import app.sync.SessionSync;

import app.ui2.EmptyStateFragment;

import app.util.NavigationArgs;

import analytics.Nav;

import com.squareup.otto.Subscribe;

import app.bus.EventBus;

public abstract class FragmentSection extends DetailsSection implements Attachable, ResizableItem {
    protected int topMargin;
    private Fragment fragment;


    public FragmentSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }


    private void showFragment(Fragment fragment, boolean inPlaceOnly) {
        FragmentActivity activity = getActivity();

        if (activity != null && fragment != null) {
            // Replaces only when the new fragment's class differs from the current one, so
            // repeated calls that pick the same class leave the shown fragment and its state
            // alone; switching from empty state to content does replace.
            if (this.fragment == null || !fragment.getClass().getName().equals(this.fragment.getClass().getName())) {
                // With inPlaceOnly the swap happens only if the container view is already in the
                // activity's hierarchy; bus events use this so they do nothing before the
                // section's view exists.
                if (!inPlaceOnly || activity.findViewById(getContainerId()) != null) {
                    this.fragment = fragment;
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(getContainerId(), fragment);
                    // Allowing state loss lets the replace commit even after the activity has
                    // saved its state.
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    protected void showContent(boolean inPlaceOnly) {
        AttendeeSyncManager instance = AttendeeSyncManager.getInstance();
        boolean hasToken = instance.hasSyncToken();
        boolean dbReady = DatabaseAccessKt.getDatabase() != null;
        Fragment fragment;
        Bundle args = new Bundle();

        // Real content needs all three: a sync token, an open attendee database and a cached
        // attendee; missing any one gives the empty state.
        if (hasToken && dbReady && (AttendeeSyncManager.getInstance().getCachedAttendee() != null)) {
            fragment = createFragment();
            String sessionId = SessionSync.sessionKey(item);
            args.putString("details_session_id", sessionId);
            // the detail page's nav, titled by the section (a row opens the page without a title):
            // EventPollsFragment reads its status filter from it and tracks its screen under its title
            Nav nav = new Nav(source.toAndroidUri());
            nav.setTitle(title);
            NavigationArgs.toBundle(nav, args);
        } else {
            // The empty state gets the subclass title and placeholder picture so it can prompt for
            // login.
            fragment = new EmptyStateFragment();
            args.putString("KEY_TITLE", getTitle());
            args.putInt("KEY_PICTURE_RES_ID", getPictureResId());
        }

        fragment.setArguments(args);

        showFragment(fragment, inPlaceOnly);
    }

    @Override
    public void loadContent() {
        showContent(false);
    }


    @Override
    public void onStart() {
        EventBus.register(this);
    }

    @Override
    public void onStop() {
        EventBus.unregister(this);
    }


    @Override
    protected View createContentView(ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(parent.getContext());

        LinearLayout.LayoutParams fragmentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Reads topMargin at creation time, so a margin set afterwards has no effect until the
        // view is built again.
        fragmentParams.setMargins(0, topMargin, 0, 0);

        frameLayout.setLayoutParams(fragmentParams);
        frameLayout.setId(getContainerId());

        return frameLayout;
    }

    @Override
    public boolean onBackPressed() {
        // Back press goes to the fragment only when it is a BackHandler and its check passes;
        // otherwise it is not consumed.
        if ((fragment != null) && fragment.isVisible() && (fragment instanceof BackHandler)) {
            return ((BackHandler) fragment).onBackPressed();
        }

        return false;
    }

    @Override
    public void setTopMargin(int margin) {
        topMargin = margin;
    }

    /** The top padding the detail tabs give the first section. */
    @Override
    public void onValue(int value) {
        setTopMargin(value);
    }

    protected abstract Fragment createFragment();

    protected abstract int getContainerId();

    protected abstract FeatureType getSectionType();

    protected abstract int getPictureResId();

    public abstract String getTitle();

    @Override
    public String getBadgeText() {
        int count = (SessionSync.getInstance()).getUnreadCount(item, getSectionType());
        // An unread count of 3 gives "(3)"; zero gives an empty string.
        return count > 0 ? ("(" + count + ")") : "";
    }


    @Subscribe
    protected void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        showContent(true);
    }

    @Subscribe
    protected void onAttendeeDbDownload(AttendeeSyncManager.PendingSyncEvent event) {
        showContent(true);
    }


    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isVisibleByDefault() {
        return true;
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EventBus.register(this);
    }
}
