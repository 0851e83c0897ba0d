/*
 * Shows a session's live message stream and lets the user post messages or open one message as a
 * thread. onCreateView picks one of three layouts: a notice when the stream is disabled, a notice
 * with the opening time, or the stream layout, which onViewCreated wires up. A cursor loader
 * queries the whole stream or, while parentMessage is set, one thread. Posting, pull to refresh
 * and a periodic timer request a background sync, and bus events from that sync restart the loader
 * or stop the spinner.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.HeaderFooterScrollListener;
import com.selbero.azimov.view.SwipeRefreshListView;

import app.adapter2.AttendeeListAdapter;
import app.api.AttendeeMessage;
import app.config2.AccessibilityStrings;
import app.content.ActionDialog;
import app.content.DataObject;
import app.content.Event;
import app.content.Theme;
import app.favorites.LiveStreamMessageDao;
import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.sync.AppExecutors;
import app.sync.SessionSync;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.SessionConfig;

import analytics.Nav;

import com.squareup.otto.Subscribe;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LiveStreamFragment extends BaseScreenFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface ItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * Static, so a selected thread survives the fragment being recreated. onCreate and onResume
     * read it and isBusy clears it; it outlives any single instance, so it applies only to the
     * session it was selected in (selectedSessionId).
     */
    public static AttendeeMessage selectedMessage ;
    private static String selectedSessionId;

    private AttendeeMessage parentMessage;
    private AttendeeListAdapter adapter;
    private View emptyStateView;

    public SwipeRefreshListView listView2;
    private BottomBarView bottomBar;
    private DataObject session;
    private String sessionId;
    private boolean autoRefreshEnabled = true;
    /**
     * Set after a send; the next onLoadFinished scrolls to the last row and clears it, so the new
     * message comes into view.
     */
    private boolean scrollToBottomPending = false;

    private View composeBarView;
    /**
     * Non-null while the periodic refresh is scheduled.
     */
    private Disposable refreshDisposable = null;

    /**
     * Whether the content (not the loading view) is shown; starts false, so setContentVisibility
     * ignores a first request to hide the content.
     */
    private boolean contentVisible;
    private View contentView;
    private View loadingView;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // adapter is null if onViewCreated returned early; otherwise the old cursor is released so
        // the list stops reading from it.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores an open thread after the fragment is recreated from saved state.
        if (savedInstanceState != null && savedInstanceState.containsKey("ARG_PARENT_MESSAGE")) {
            parentMessage = (AttendeeMessage)savedInstanceState.getSerializable("ARG_PARENT_MESSAGE");
        }

        // The static selection overrides the saved one, but only for the same session;
        // getSessionId needs the details_session_id argument to be present.
        if (selectedMessage != null && getSessionId().equals(selectedSessionId)) {
            parentMessage = selectedMessage;
        }
    }

    /**{@inheritDoc} */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loader id is ignored; the query depends only on parentMessage, with null meaning the
        // full stream and non-null meaning replies to that message's uuid.
        if (parentMessage == null) {
            return LiveStreamMessageDao.loadStream(getActivity(), getSessionId());
        } else {
            return LiveStreamMessageDao.loadThread(getActivity(), getSessionId(), parentMessage.getUuid());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stream turned off: the permission notice is shown with the subtitle hidden.
        if (!isStreamEnabled()) {
            View view = inflater.inflate(ResourceIds.emptyState, container, false);
            ImageView imageView = view.findViewById(ViewIds.emptyIcon);
            imageView.setImageResource(ResourceIdsTwo.streamIcon);
            TextView header = view.findViewById(ViewIds.emptyTitle);
            header.setText(AccessibilityStrings.sessionLiveStreamPermission());
            TextView text = view.findViewById(ViewIds.emptySubtitle);
            text.setVisibility(View.GONE);
            return view;
        }

        long startTime = getSessionStartTime();
        // Not open yet: the notice shows the opening time in the short date and time style of the
        // default locale.
        if (!isTimeReached(startTime)) {
            View view = inflater.inflate(ResourceIds.emptyState, container, false);
            ImageView imageView = view.findViewById(ViewIds.emptyIcon);
            imageView.setImageResource(ResourceIdsTwo.streamIcon);
            TextView header = view.findViewById(ViewIds.emptyTitle);
            header.setText(AccessibilityStrings.sessionLiveStreamNotOpenedYetTitle());
            String time = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT).format(new Date(startTime));
            TextView text = view.findViewById(ViewIds.emptySubtitle);
            text.setText(getString(StringIds.streamOpensAt, time));
            return view;
        }

        return inflater.inflate(ResourceIds.liveStream, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);

        listView2.setRefreshing(false);
        // setLoading passes its argument on as the content visibility, so true here shows the list
        // and hides the loading view.
        setLoading(true);

        // With 12 rows this selects position 11; only the load that follows a send scrolls.
        if (scrollToBottomPending) {
            listView2.setSelection(listView2.getCount() - 1);
            scrollToBottomPending = false;
        }

        // Only the stream hides the bottom bar on scroll; selectMessage removes the listener for
        // threads.
        if (parentMessage == null) {
            attachScrollListener();
        }
    }

    private void setupComposeBar() {
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        final Context context = getActivity();

        bottomBar = rootView.findViewById(ViewIds.bottomBar);
        // Existing tabs are removed so the bar holds only the compose action added below.
        bottomBar.removeAllTabs();

        Integer bgColor = Theme.getColorByName(Controller.getAppContext(), "session_live_stream_compose_bgColor", true);
        // composeBarView is looked up in onViewCreated just before this method is called; without
        // that order this line would throw.
        composeBarView.setBackgroundColor(bgColor);

        final String title = getString(StringIds.composeLabel);
        Drawable icon = Theme.DrawableLookup.of(context).withResId(ResourceIdsTwo.composeIcon).build();

        // The action is attached to the bottom bar, and tapping it runs openCompose.
        new ActionDialog.Builder(title, icon)
                .setColor(Theme.ColorLookup.of(context).withResId(ResourceIdsOne.composeColor).resolve())
                .setOnClick(() -> openCompose())
                .attachTo(bottomBar)
                .build();
    }

    private void openCompose() {
        // Compose opens as a separate screen keyed by the session id, not through this fragment's
        // input bar.
        Nav nav = new Nav("/session_live_stream_compose");
        nav.setSessionId(getSessionId());
        ActionRouter.routeAction(nav, true);
    }

    /**
     * Empty state for a stream with no messages; the list shows it when there are no rows, and
     * setContentVisibility hides it while loading.
     */
    private void setupEmptyView(final ViewGroup container) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        emptyStateView = inflater.inflate(ResourceIds.emptyState, container, false);

        // replace logo
        ImageView imageLogo = emptyStateView.findViewById(ViewIds.emptyIcon);
        imageLogo.setImageResource(ResourceIdsTwo.streamIcon);

        // replace header
        TextView textHeader = emptyStateView.findViewById(ViewIds.emptyTitle);

        textHeader.setText(StringIds.noMessagesTitle);
        TextView textSubtext = emptyStateView.findViewById(ViewIds.emptySubtitle);
        textSubtext.setText(StringIds.noMessagesText);

        listView2.setEmptyView(emptyStateView);
    }

    private void setupInputBar(final ViewGroup container) {
        final EditText messageText = container.findViewById(ViewIds.messageInput);
        // The keyboard send action and the send button both go through sendMessage; other editor
        // actions return false so the system handles them.
        messageText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) ->
                onEditorAction(messageText, v, actionId, event));

        final ImageButton sendButton = container.findViewById(ViewIds.sendButton);
        sendButton.setOnClickListener((View v) ->
                onSendClick(messageText, v));
    }

    private boolean onEditorAction(EditText messageText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendMessage(messageText);
            return true;
        }
        return false;
    }

    private void onSendClick(EditText messageText, View v) {
        sendMessage(messageText);
    }

    /**
     * Opening time in epoch millis, which is the end date minus the configured live-start offset;
     * for example, an end at 10:00 with a 30 minute offset opens at 9:30. A non-Event session
     * returns 0, which isTimeReached always treats as reached, and a missing end date counts as 0
     * before the offset is subtracted.
     */
    private long getSessionStartTime() {
        DataObject session = getSession();
        if (!(session instanceof Event)) {
            return 0;
        }

        Date sessionEnd = ((Event) session).getEndDate();

        return (sessionEnd != null ? sessionEnd.getTime() : 0)
                - SessionConfig.getSessionLiveStartMillis();
    }

    /**
     * Closed once now is past the end date plus the close offset; for example, an end at 10:00
     * plus 15 minutes closes after 10:15. A non-Event session never closes, and a missing end date
     * is taken as 0, so only the offset is compared.
     */
    private boolean isSessionEnded() {
        DataObject session = getSession();
        if (!(session instanceof Event)) {
            return false;
        }

        Event sessionEvent = (Event) session;

        return System.currentTimeMillis() > (sessionEvent.getEndDate() != null
                ? sessionEvent.getEndDate().getTime() : 0)
                + SessionConfig.getSessionLiveCloseMillis();
    }

    /**
     * Closed state: pull to refresh is off, the bottom bar is hidden and the stream-closed
     * placeholder is shown.
     */
    private void resetView() {
        disableListRefresh();
        hideBottomBar();
        showPlaceholder();

    }

    private void disableListRefresh() {
        listView2.setDisabled(true);
    }

    private void hideBottomBar() {
        bottomBar.setVisibility(View.GONE);
    }

    private void showPlaceholder() {
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        rootView.findViewById(ViewIds.streamClosed).setVisibility(View.VISIBLE);
    }

    protected void postMessage(String message) {
        // The close check runs on each post, so a session that ends while the screen is open
        // switches to the closed state instead of posting.
        if (isSessionEnded()) {
            resetView();
        } else {
            // A non-null parent uuid makes the message a reply in the open thread.
            String parentUuid = parentMessage == null ? null : parentMessage.getUuid();
            LiveStreamMessageDao.addLocalMessage(getSessionId(), message,
                    LiveStreamMessageDao.MessageType.MESSAGE, parentUuid, false);

            // requestRefresh starts a background sync, and restartLoader re-queries so the locally
            // stored row appears without waiting for the timer.
            requestRefresh();
            restartLoader();
        }
    }

    private void sendMessage(EditText messageText) {
        String message = messageText.getText().toString();
        // The check runs on the untrimmed text, while the text that is posted is trimmed.
        if (TextUtils.isEmpty(message)) {
            messageText.setError(getString(StringIds.emptyMessageError));
        } else {
            View rootView = getView();
            if (rootView != null) {
                AppUtils.hideKeyboard(getActivity(), rootView.getWindowToken());
            }

            // The field is cleared before posting, and the scroll flag is set afterwards for the
            // next onLoadFinished to act on.
            messageText.setText("");
            postMessage(message.trim());
            scrollToBottomPending = true;
        }
    }

    private void attachScrollListener() {
        // The bottom bar and its height in pixels go to the footer scroll listener, which is
        // attached only in stream mode.
        int bottomBarHeight = getResources().getDimensionPixelSize(DimenIds.bottomBarHeight);

        listView2.getListView().setOnScrollListener(new HeaderFooterScrollListener(HeaderFooterScrollListener.Position.FOOTER,
                null, 0, bottomBar, bottomBarHeight));
    }

    /**
     * refreshDisposable is reset to null after dispose, so a stopped refresh can be started again.
     */
    private boolean isAutoRefreshStopped() {
        return refreshDisposable == null;
    }

    private void startAutoRefresh() {
        // Only one schedule may run at a time, so a second call while one is active does nothing.
        if (!isAutoRefreshStopped()) {
            return;
        }

        autoRefreshEnabled = true;
        long updateFrequency = SessionConfig.getStreamUpdateFrequency();

        // requestRefresh runs on the computation dispatcher, first after one period and then once
        // every period; for example, with 5000 ms the first sync comes 5 s after resume.
        refreshDisposable = AppExecutors.getComputation().asDispatcher()
                .schedulePeriodically(this::requestRefresh, updateFrequency, updateFrequency, TimeUnit.MILLISECONDS);
    }

    private void stopAutoRefresh() {
        // Nulling after dispose lets startAutoRefresh schedule again on the next resume.
        if (refreshDisposable != null) {
            refreshDisposable.dispose();
            refreshDisposable = null;
        }
    }

    private boolean isTimeReached(long startTime) {
        // Inclusive, so the stream counts as open at the exact start millisecond.
        return System.currentTimeMillis() >= startTime ;
    }

    private void requestRefresh() {
        Context context = getContext();
        String streamId = getSessionId();

        // Skipped once the fragment is detached or when there is no session id; the sync itself
        // runs on the disk executor, off the calling thread.
        if (context != null && !TextUtils.isEmpty(streamId)) {
            AppExecutors.getDisk().execute(() -> requestSync(context, streamId));
        }
    }

    /**
     * Static, so the queued task captures only the context and stream id.
     */
    private static void requestSync(Context context, String streamId) {
        SessionSync.getInstance().syncStreamMessages(context, streamId);
    }

    private void restartLoader() {
        // restartLoader recreates the loader with id 0, so the query follows the current
        // parentMessage.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    private void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
        // Taps open a thread only from the stream; inside a thread they are ignored.
        if (parentMessage == null) {
            selectMessage(position);
        }
    }

    private void onComposeMessageSelected(int position) {
        View rootView = getView();

        if (rootView == null) {
            return;
        }

        // Reply path from the adapter: the input gets focus and the keyboard before the thread
        // opens.
        EditText messageText = rootView.findViewById(ViewIds.messageInput);
        messageText.requestFocus();

        AppUtils.showKeyboard(getActivity(), messageText);
        selectMessage(position);
    }

    private void selectMessage(int position) {
        if (getView() == null) {
            return;
        }

        // The adapter item is cast to a Cursor at that row and read into an AttendeeMessage.
        Cursor c = (Cursor) adapter.getItem(position);
        parentMessage = new AttendeeMessage(c);
        // Copied into the static fields so that onCreate and onResume can restore the thread for
        // this session.
        selectedMessage = parentMessage;
        selectedSessionId = getSessionId();

        adapter.setHeader(parentMessage);
        ListView realListView = listView2.getListView();
        realListView.setSelectionAfterHeaderView();
        realListView.setOnScrollListener(null);
        bottomBar.setVisibility(View.GONE);
        composeBarView.setVisibility(View.VISIBLE);

        // parentMessage is now set, so onCreateLoader builds the thread query.
        restartLoader();
    }

    @Override
    public boolean isSlave() {
        return true;
    }

    private DataObject getSession() {
        // Looked up once and cached; a null lookup result is retried on the next call.
        if (session == null) {
            session = SessionSync.sessionFromKey(getSessionId());
        }

        return session;
    }

    private String getSessionId() {
        if (sessionId == null) {
            // Cached once read; the argument must be present, because callers call equals on the
            // result.
            sessionId = getArguments().getString("details_session_id");
        }

        return sessionId;
    }

    private boolean isStreamEnabled() {
        return SessionSync.isAttendeeStreamEnabled(getActivity());
    }

    @Override
    protected boolean shouldShowNotice() {
        return true;
    }

    /**
     * Saves the state of the fragment into the bundle
     * @param bundle    The bundle to fill
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saved even when null, so a restored fragment reopens the thread it was showing.
        bundle.putSerializable("ARG_PARENT_MESSAGE", parentMessage);
        super.onSaveInstanceState(bundle);
    }

    @Subscribe
    public void onNewStreamMessageReceived(SessionSync.MessagesSyncedEvent event) {
        // Events for other sessions are ignored; a match re-queries so newly synced messages
        // appear.
        if (getSessionId().equals(event.streamId)) {
            restartLoader();
        }
    }

    @Subscribe
    public void onStreamMessageSynced(SessionSync.StreamSyncedEvent event) {
        // Only stops the spinner; listView2 is null when the stream layout was not used.
        if (getSessionId().equals(event.streamId) && listView2 != null) {
            listView2.setRefreshing(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewGroup rootView = (ViewGroup) view;

        listView2 = rootView.findViewById(ViewIds.streamList);
        if (listView2 == null) {
            return;
        }
        // A 6 dp themed divider separates the messages.
        listView2.getListView().setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), ResourceIdsOne.dividerColor)));
        listView2.getListView().setDividerHeight(AppUtils.dpToPx(6));
        listView2.setOnRefreshListener(() ->
                requestRefresh());
        listView2.setOnItemClickListener((v, v1, position, id) ->
                onItemClick(v, v1, position, id));

        contentView = rootView.findViewById(ViewIds.content);
        loadingView = rootView.findViewById(ViewIds.loading);

        // The last argument is the reply callback, which leads to onComposeMessageSelected.
        adapter = new AttendeeListAdapter(getActivity(), this, getSessionId(),
                position -> onComposeMessageSelected(position));
        listView2.setAdapter(adapter);

        composeBarView = view.findViewById(ViewIds.composeBar);
        setupComposeBar();
        setupInputBar(rootView);
        setupEmptyView(rootView);

        // Only a stream that is enabled and already open syncs and loads; an ended session still
        // loads its messages, but in the closed state.
        if (isStreamEnabled() && isTimeReached(getSessionStartTime())) {
            requestRefresh();
            if (isSessionEnded()) {
                resetView();
            }

            restartLoader();
        }
        // contentVisible starts false, so on a fresh view this call returns at once and the
        // layout's own visibility stays until onLoadFinished shows the content.
        setLoading(false);
    }

    public void setContentVisibility(boolean visible, boolean animate) {
        // Repeated calls with the same value do nothing, so the fade animations are not replayed.
        if (contentVisible == visible) {
            return;
        }

        contentVisible = visible;

        if (visible) {
            if (animate) {
                loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            }

            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // The empty state is hidden while loading so it does not appear before the first
            // cursor arrives.
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                loadingView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
                contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            }

            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.INVISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }
    }

    public void setLoading(boolean loading) {
        setContentVisibility(loading, true);
    }

    @Override
    public boolean isBusy() {
        // When a thread is open, clears both the instance and the static selection, restores the
        // stream UI, reloads the stream and returns true; otherwise it returns false.
        if (parentMessage != null && selectedMessage != null ) {
            parentMessage = null;
            selectedMessage = null;
            adapter.setHeader(null);
            ListView realListView = listView2.getListView();
            realListView.setSelectionAfterHeaderView();
            bottomBar.setVisibility(View.VISIBLE);
            composeBarView.setVisibility(View.GONE);

            restartLoader();

            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        stopAutoRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // stopAutoRefresh in onPause leaves autoRefreshEnabled set, so the refresh restarts here.
        if (autoRefreshEnabled) {
            startAutoRefresh();
        }

        // Re-applies the thread UI for a static selection of this session; the loader already
        // queries the thread because parentMessage is set.
        if (selectedMessage != null && getSessionId().equals(selectedSessionId) && adapter != null) {
                adapter.setHeader(selectedMessage);
                ListView realListView = listView2.getListView();
                realListView.setSelectionAfterHeaderView();
                realListView.setOnScrollListener(null);
                bottomBar.setVisibility(View.GONE);
                composeBarView.setVisibility(View.VISIBLE);
        }
    }
}
