/*
 * Shows one social-wall message, with its likes and comments, in a RecyclerView. Each resume asks
 * MessageSyncManager for the detail of the serial the navigation carries. The first message of the
 * reply is posted to the main thread and shown. The first reply creates the LikesAdapter, and
 * later replies update that same adapter in place.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import analytics.Nav;
import app.adapter2.LikesAdapter;
import app.content.SocialMessage;
import app.sync.MessageSyncManager;
import app.util.AppUtils;

/**
 * One message of the social wall ("/psn_message", the nav's serial is its uuid): the message with
 * its likes and comments, fetched from the server.
 */
public class ConversationFragment extends LifecycleFragment {
    private RecyclerView list;
    /**
     * Null until the first reply arrives. show then uses this to choose between creating the
     * adapter and updating it.
     */
    private LikesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        Nav nav = getNavigation();
        if (nav != null && nav.getSerial() != null) {
            // Fetches again on every resume, so returning to the screen brings in fresh likes and
            // comments.
            MessageSyncManager.getInstance().fetchMessageDetail(nav.getSerial(), this::onMessages);
        }
    }

    private void show(SocialMessage message) {
        // The reply can arrive after the view or the activity is gone. Then it is dropped.
        if (list == null || getActivity() == null) {
            return;
        }
        if (adapter == null) {
            adapter = new LikesAdapter(message, getActivity());
            list.setAdapter(adapter);
        } else {
            // Reuses the adapter so the list keeps its scroll position. notifyDataSetChanged
            // redraws every row.
            adapter.setSummary(message);
            adapter.notifyDataSetChanged();
        }
    }

    private void onMessages(List<SocialMessage> messages) {
        // An empty reply leaves whatever is already shown. Only the first message of a non-empty
        // reply is used.
        if (!messages.isEmpty()) {
            AppUtils.runOnMainThread(() -> show(messages.get(0)));
        }
    }
}
