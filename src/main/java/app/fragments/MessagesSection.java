/*
 * Configures FragmentSection for the live-stream messages tab: the messages feature type for the
 * unread badge, its container id, a placeholder picture and a login title for the empty state, and
 * LiveStreamFragment as the content. The two bus handlers only pass the events on to the base
 * class, so a login or attendee database download re-runs the content choice.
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

import app.ui2.LiveStreamFragment;

import com.squareup.otto.Subscribe;

public class MessagesSection extends FragmentSection {
    public MessagesSection(Cursor cursor, CardHost detailView, DataObject object) {
        super(cursor, detailView, object);
    }


    @Override
    protected FeatureType getSectionType() {
        return FeatureType.messages;
    }

    @Override
    protected int getContainerId() {
        return ResourceIds2.messagesContainer;
    }

    @Override
    protected int getPictureResId() {
        return ResourceIdsTwo.messagesPlaceholder;
    }

    @Override
    public String getTitle() {
        return AccessibilityStrings.sessionLiveStreamLoginTitle();
    }

    @Override
    protected Fragment createFragment() {
        return new LiveStreamFragment();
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
