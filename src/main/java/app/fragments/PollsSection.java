/*
 * Configures FragmentSection for the live polls tab: the polls feature type for the unread badge,
 * its container id, placeholder picture and login title for the empty state, and
 * EventPollsFragment as the content. The two bus handlers hand login and attendee database
 * download events to the base class so the content choice is made again.
 */
package app.fragments;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import app.adapter.CardHost;

import app.content.DataObject;

import app.resources.ResourceIds2;
import app.resources.ResourceIdsTwo;

import app.config2.AccessibilityStrings;

import app.model.FeatureType;

import app.sync.AttendeeSyncManager;

import app.ui2.EventPollsFragment;

import com.squareup.otto.Subscribe;

public class PollsSection extends FragmentSection {
    public PollsSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }

    @Override
    protected FeatureType getSectionType() {
        return FeatureType.polls;
    }

    @Override
    protected int getContainerId() {
        return ResourceIds2.pollsContainer;
    }

    @Override
    protected int getPictureResId() {
        return ResourceIdsTwo.pollsPlaceholder;
    }

    @Override
    public String getTitle() {
        return AccessibilityStrings.sessionLivePollsLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new EventPollsFragment();
    }

    @Subscribe
    @Override
    public void onAttendeeDbDownload(AttendeeSyncManager.PendingSyncEvent event) {
        super.onAttendeeDbDownload(event);
    }

    @Subscribe
    @Override
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        super.onAttendeeLogin(event);
    }
}
