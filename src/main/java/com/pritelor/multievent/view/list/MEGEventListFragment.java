/*
 * Shows a presenter-driven event list in a grid and switches between a placeholder (loading or
 * empty) and the list content. onCreate gets the component and presenter. onViewCreated binds the
 * views, adapter and fast scroller. onStart attaches this view to the presenter, replays the
 * presenter's last result and registers a receiver that reloads on clock changes; onStop undoes
 * the registrations. The loading placeholder is posted with a 200 ms delay, and each path that
 * shows content or an error removes that pending task, so a quick load never flashes it.
 */
package com.pritelor.multievent.view.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.eventlist.BaseListPresenter;
import app.eventlist.EventListAdapter;
import app.eventlist.EventListView;
import app.eventselection.EventStatus;
import app.eventselection.PublicEventsFlag;
import app.listitem.ListItem;
import app.listitem.StatusDialog;
import app.multievent.di.MultiEventComponent;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.util.ApiRequestSigner;
import app.util.AppUtils;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.view.list.SectionScrollIndicator;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.bus.EventBus;

import ui.feedback.FeedbackFactory;
import ui.feedback.MessageBuilder;

import indexer.ItemListener;

import java.io.IOException;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class MEGEventListFragment extends Fragment implements EventListView, LifecycleObserver {

    /**
     * Section-indexing callback set through setPageCache. Null means no indexing: the fast
     * scroller is hidden and showItems and appendItems skip their notifications.
     */
    private ItemListener<List<ListItem>> listCallback;
    private FrameLayout contentContainer;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the placeholder task last posted by showLoading, so that showContent, showError,
     * onLoadFailed and onDestroy can cancel it on mainHandler.
     */
    private Runnable delayedShowRunnable;

    private EmptyView emptyView;
    private EventListAdapter adapter;
    private BaseListPresenter presenter;
    private MultiEventComponent eventListModel;
    private VerticalRecyclerViewFastScroller fastScroller;
    private Handler mainHandler;
    /**
     * Latest flag received from the event bus. It starts false, so updateEmptyState may choose
     * state 101 until a bus event reports public events.
     */
    private PublicEventsFlag publicEventsState = new PublicEventsFlag(false);

    /**
     * Registered in onStart and unregistered in onStop, so clock changes trigger reloads only
     * while the fragment is started.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Only reload the data when the time, timezone or date changes
            if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action) ||
                    Intent.ACTION_DATE_CHANGED.equals(action)) {
                presenter.load();
            }
        }
    };

    /**
     * Called once from onCreate with the fragment arguments. Overriding it lets a subclass build a
     * different presenter from the same component.
     */
    protected BaseListPresenter createPresenter(MultiEventComponent eventListModel, Bundle args) {
        return eventListModel.createNavigation().createPresenter(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(ResourceIds.fragment_event_list, container, false);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The presenter decides how the empty view looks. This runs at the end of onViewCreated, after
     * emptyView has been found.
     */
    public void bindEmptyView() {
        presenter.showEmptyView(emptyView);
    }

    /**
     * Uses state 1, the state the delayed showLoading task brings up. Swipe-to-refresh is disabled
     * so the user cannot pull while the placeholder covers the list.
     */
    private void showEmptyView() {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Sets state 0 and then lets updateEmptyState replace it with 101 when the public-events rule
     * applies. Swipe stays disabled.
     */
    private void showEmptyViewWithRetry() {
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);
        emptyView.setState(0);
        emptyView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        updateEmptyState();
    }

    /**
     * Only moves from state 0 or 101 to 101, and only when no public event is flagged and a config
     * for 101 exists. Example: state 0 with flag false and a 101 config becomes 101, while state 0
     * with flag true stays 0. Nothing here ever moves 101 back to 0.
     */
    private void updateEmptyState() {
        int state = emptyView.getState();
        if ((state == 0 || state == 101)) {
            if (!publicEventsState.getHasPublicEvent() && emptyView.getStateConfig(101) != null) {
                emptyView.setState(101);
            }
        }
    }

    @Override
    public void showLoading() {
        delayedShowRunnable = this::showEmptyView;
        // The 200 ms delay lets a result that arrives sooner cancel this task through showContent,
        // showError or onLoadFailed before the placeholder appears.
        mainHandler.postDelayed(delayedShowRunnable, 200L);
    }

    @Override
    public void hideLoading() {
        // Falls back to the empty view only when the adapter holds no items, so a failed refresh
        // keeps an existing list on screen.
        if (adapter.getItemCount() == 0) {
            showEmptyViewWithRetry();
        }
    }

    @Override
    public void showError(EventStatus throwable) {
        // Cancels the pending placeholder and re-enables swipe so the user can pull to retry.
        // hideLoading then shows the empty view only if the list is empty.
        mainHandler.removeCallbacks(delayedShowRunnable);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        (new StatusDialog(getActivity()))
                .show(throwable, MEGEventListFragment::onDialogClick);
        hideLoading();
    }

    private static void onDialogClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When addObserver is called, the lifecycle library immediately brings the observer up to
        // the current process state, so onAppForegrounded can run right here, before the presenter
        // is assigned.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        eventListModel = ProductCore.getInstance().getComponent(MultiEventComponent.class);
        presenter = createPresenter(eventListModel, getArguments());
        // Main-looper handler, so the delayed placeholder task touches views on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending placeholder so it does not run against views after the fragment is
        // destroyed.
        mainHandler.removeCallbacks(delayedShowRunnable);
        presenter.clear();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration enables the @Subscribe handler onPublicEventsStateChanged until onStop
        // unregisters it.
        EventBus.register(this);
        presenter.setView(this);
        // Replays the presenter's stored result into the newly attached view, so returning to the
        // fragment redraws without a reload.
        this.presenter.onResult(this.presenter.getResult());

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // Registered on the activity; onStop must unregister the same receiver instance.
        requireActivity().registerReceiver(timeChangeReceiver, filter);
    }

    @Override
    public void showItems(List<ListItem> list) {
        // Replaces all adapter items, then passes the full list to onItemSelected. appendItems
        // instead passes only the new items to onItemDismissed.
        adapter.setItems(list);

        if(listCallback != null) {
            listCallback.onItemSelected(list);
        }

        showContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.unregister(this);
        requireActivity().unregisterReceiver(timeChangeReceiver);
    }

    /**
     * Runs when the whole process returns to the foreground. The null check covers the immediate
     * dispatch from addObserver in onCreate, which happens before the presenter is assigned.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        if(presenter != null) {
            this.presenter.onResult(this.presenter.getResult());
        }
    }

    @com.squareup.otto.Subscribe
    public void onPublicEventsStateChanged(PublicEventsFlag state) {
        // Stores the flag before updateEmptyState reads it.
        publicEventsState = state;
        updateEmptyState();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = (EmptyView) view.findViewById(ResourceIds2.empty_view);
        contentContainer = (FrameLayout) view.findViewById(ResourceIds2.content_container);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(ResourceIds2.swipe_refresh);
        fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(ResourceIds2.fast_scroller);

        SectionScrollIndicator scrollIndicator = (SectionScrollIndicator) view.findViewById(ResourceIds2.section_indicator);

        // Pull-to-refresh triggers the same presenter.load used by the clock-change receiver.
        swipeRefresh.setOnRefreshListener(this::refreshEvents);
        adapter = new EventListAdapter(presenter.getListType(), presenter);

        RecyclerView eventList = (RecyclerView) view.findViewById(ResourceIds2.recycler_view);
        GridLayoutManager layout = new GridLayoutManager(requireContext(), presenter.getSpanCount());
        // On large screens, items of view type 0 span the full row and all other items take one
        // cell. Example: with a span count of 3, a type-0 item fills a row and other items sit
        // three per row.
        if(AppUtils.isLargeScreen()) {
            layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return adapter.getItemViewType(position) == 0 ? presenter.getSpanCount() : 1;
                }
            });
        }

        eventList.setLayoutManager(layout);
        eventList.setAdapter(adapter);
        // The scroll listener keeps the fast-scroller handle in step with the list;
        // moveHandleToPosition(0f) starts it at the top.
        eventList.addOnScrollListener(fastScroller.getOnScrollListener());

        fastScroller.setRecyclerView(eventList);
        fastScroller.moveHandleToPosition(0f);
        fastScroller.setSectionIndicator(scrollIndicator);

        // Start without a section indexer
        setPageCache(null);

        // The empty view is styled only after emptyView is assigned above.
        bindEmptyView();
    }

    /**
     * Must run after the adapter exists, because it hands the callback to the adapter;
     * onViewCreated creates the adapter before calling it with null.
     */
    @Override
    public void setPageCache(ItemListener<List<ListItem>> callback) {
        listCallback = callback;
        adapter.setSectionIndexer(callback);
        updateFastScrollerVisibility();
    }

    @Override
    public void onLoadFailed(Throwable throwable) {
        mainHandler.removeCallbacks(delayedShowRunnable);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);

        // For example, an IOException or a missing network shows the component's error text
        // indefinitely, with an action that opens Wi-Fi settings. Any other failure while online
        // shows the throwable's message for a long duration with an OK action.
        boolean isIoError = throwable instanceof IOException;
        if(!isIoError && ApiRequestSigner.isNetworkAvailable()) {
            FeedbackFactory.fromView(emptyView)
                    .setText(throwable.getMessage())
                    .setDuration(MessageBuilder.Duration.LONG)
                    .setActionResource(StringIds.ok, MEGEventListFragment::onSnackbarAction)
                    .show();
        } else {
            final String errorMessage = eventListModel.createStrings().getErrorMessage();
            FeedbackFactory.fromView(emptyView)
                    .setText(errorMessage)
                    .setDuration(MessageBuilder.Duration.INDEFINITE)
                    .setAction(eventListModel.createStrings().getErrorAction(), MEGEventListFragment::onRetryClicked)
                    .show();
        }
        hideLoading();
    }

    /**
     * Ignores the clicked view and opens the Wi-Fi settings.
     */
    private static void onRetryClicked(View view) {
        ApiRequestSigner.openWifiSettings();
    }

    private static void onSnackbarAction(View view) {

    }

    @Override
    public void showContent() {
        // Cancels the pending placeholder so it cannot hide the list after the content is shown,
        // and re-enables swipe that the empty states disabled.
        mainHandler.removeCallbacks(delayedShowRunnable);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        emptyView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
        updateFastScrollerVisibility();
    }

    @Override
    public void appendItems(List<ListItem> items) {
        adapter.addItems(items);
        if(listCallback != null) {
            listCallback.onItemDismissed(items);
        }

        showContent();
    }

    /**
     * Ties the scroller's visibility to whether a section-indexing callback is set.
     */
    private void updateFastScrollerVisibility() {
        fastScroller.setVisibility(listCallback == null ? View.GONE : View.VISIBLE);
    }

    private void refreshEvents() {
        presenter.load();
    }
}
