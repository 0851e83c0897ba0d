/*
 * Shows one direct-message conversation, whose other attendee id arrives as the navigation serial.
 * The loader reads that conversation's messages, and every finished load clears the conversation.
 * Sending goes through DirectMessageDao, and refreshList syncs direct messages. Bus events for
 * received or synced messages reload the list.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.Nav;

import app.adapter2.ChatInboxAdapter;
import app.adapter2.RowAdapter2;
import app.content.Attendee;
import app.favorites.DirectMessageDao;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.sync.AttendeeMessagingApi;
import app.util.ActionRouter;
import app.util.AppUtils;

import com.squareup.otto.Subscribe;

import androidx.loader.content.Loader;

public class DirectMessageListFragment extends ChatFragment {

    private TextView titleView;

    /**
     * Returns -1 when there is no navigation or its serial is empty. A non-numeric serial, or one
     * outside int range, makes parseInt throw NumberFormatException.
     */
    private int getThreadId() {
        Nav params = getNavigationParams();
        if (params != null) {
            String serial = params.getSerial();
            if (AppUtils.isNotEmpty(serial)) {
                return Integer.parseInt(serial);
            }
        }
        return -1;
    }

    /**
     * Opens a conversation by routing to /messages with the id stored as the serial that
     * getThreadId later parses.
     */
    public static void openMessages(long id) {
        String path = "/messages";
        Nav params = new Nav(path);
        params.setSerial(Long.toString(id));

        ActionRouter.routeDefault(params);
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        super.setupView(savedInstanceState);

        // set the attendee name as the title
        int otherId = getThreadId();
        Attendee a = new Attendee(otherId);
        String name = a.name();

        // Inside a dialog the name becomes the dialog title and the inline title is hidden;
        // otherwise the name fills the inline title view.
        if (hasNavigation()) {
            getDialog().setTitle(name);
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(name);
        }

        // see if there's a message
        Nav params = getNavigationParams();
        // A message carried in the navigation is posted once, while the view is being set up.
        if (params != null) {
            String msg = params.getMessage();
            if (!TextUtils.isEmpty(msg)) {
                postMessage(msg);
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);

        // mark as read
        int otherId = getThreadId();
        // Runs after every delivery, including reloads triggered by new messages, so an open
        // conversation keeps being cleared.
        AttendeeMessagingApi.getInstance().clearConversation(getContext(), otherId);
    }

    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.DirectMessagesReceivedEvent evt) {
        // Only events that name this conversation's id reload the list.
        if (evt.recipientIds.contains(getThreadId())) {
            initLoader();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // hook up the title (before super, whose setupView sets it)
        titleView = view.findViewById(ResourceIds2.resId2131297000);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DirectMessageDao.createMessageLoader(getContext(),  getThreadId());
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    protected RowAdapter2 createAdapter() {
        return new ChatInboxAdapter(this);
    }

    @Override
    protected int getInputErrorResId() {
        return StringIds.y0;
    }

    @Override
    protected void submitMessage(String body) {
        int otherId = getThreadId();
        DirectMessageDao.sendMessage(otherId, body);
    }

    @Override
    protected void refreshList() {
        AttendeeMessagingApi.getInstance().syncDirectMessages(getContext());
    }

    /**
     * onCreateView inflates whatever this returns, so overriding it swaps the layout.
     */
    protected int getLayoutResId() {
        return ResourceIds.resIdI;
    }

    @Subscribe
    public void onPendingDirectMessageSent(AttendeeMessagingApi.MessagesSyncedEvent evt) {
        initLoader();
    }

}
