/*
 * Shared presenter for event lists. It turns Rx streams into pages of list items through the
 * component's EventMapper and pushes them in chunks to the weakly held EventListView on the main
 * thread. Every subscription goes into one CompositeDisposable, which clear cancels along with the
 * view reference. A click loads the event's status: Complete restarts the main activity in a fresh
 * task, and any other status shows an error. Each view call checks getView first, so results that
 * arrive after detach are dropped.
 */
package app.eventlist;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.selbero.azimov.Loader;

import app.cache.WeakViewHolder;
import app.event.EventDTO;
import app.eventselection.EventStatus;
import app.eventselection.GroupKey;
import app.listitem.EventItem;
import app.listitem.EventMapper;
import app.listitem.ItemClickListener;
import app.listitem.ListItem;
import app.multievent.di.MultiEventComponent;
import io.reactivex.disposables.CompositeDisposable;
import org.reactivestreams.Publisher;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.util.AppUtils;
import app.util.Logger;

import indexer.ItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A Base {@link BasePresenter} that handles clicks and subscriptions.
 */
public abstract class BasePresenter extends WeakViewHolder<EventListView> implements ItemClickListener {
    /**
     * Converts EventDTOs into rows and group keys into header rows.
     */
    protected final EventMapper dataSource;
    protected final MultiEventComponent context;

    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Layout mode string; the value "list" forces a single column.
     */
    protected final String listType;

    protected BasePresenter(@NonNull MultiEventComponent provider, String listType) {
        this.context = provider;
        this.listType = listType;
        // This line reads the field assigned just above, so context must be set first.
        this.dataSource = context.createToolbarProvider();
    }

    @Override
    public void onItemClicked(EventItem item) {
        // With no view there is no UI to update, so the click is ignored instead of starting a
        // load.
        EventListView view = getView();
        if (view == null) {
            return;
        }

        disposables.add(context
            .createListPresenter()
            .loadEvent(item.getId())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleStatus, this::onError));
    }

    @Override
    public void clear() {
        // Drops the view reference, then disposes pending subscriptions so their callbacks no
        // longer run.
        super.clear();
        disposables.clear();
    }

    public int getSpanCount() {
        // Example: "tile" on a large screen gives 2 columns, "list" gives 1 on any screen, and any
        // mode gives 1 on a small screen.
        return !"list".equals(listType) && AppUtils.isLargeScreen() ? 2 : 1;
    }

    public void openLoader() {
        EventListView presenter = getView();
        if (presenter != null) {
            Context appContext = presenter.getActivity().getApplicationContext();
            // NEW_TASK combined with CLEAR_TASK starts the main activity as the root of a cleared
            // task, and the current activity is finished afterwards.
            Intent intent = new Intent(appContext, Loader.getMainActivityClass());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(intent);
            presenter.getActivity().finish();
        }
    }

    /**
     * Grouped path: each group becomes an optional header followed by its rows, and the combined
     * rows are cut into lists of at most ten.
     */
    protected void loadPageWithMapping(Flowable<GroupedFlowable<GroupKey, EventDTO>> source) {
        EventListView presenter = getView();
        if (presenter != null) {
            // The list is reset and the spinner shown before subscribing, so pages are appended to
            // an empty list.
            presenter.setPageCache(getPageCacheKey());
            presenter.showItems(new ArrayList<>());
            presenter.showLoading();

            disposables.add(source.flatMap(this::mapGroup)
                .buffer(10)
                .defaultIfEmpty(new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, this::onError, this::hideLoading));
        }
    }

    /**
     * Ungrouped path: one row per event, with the same reset and paging as the grouped load.
     */
    protected void loadFirstPage(Flowable<EventDTO> source) {
        EventListView presenter = getView();
        if (presenter != null) {
            presenter.setPageCache(getPageCacheKey());
            presenter.showItems(new ArrayList<>());
            presenter.showLoading();

            disposables.add(source.map(dataSource::toListItem)
                .buffer(10)
                .defaultIfEmpty(new ArrayList<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, this::onError, this::hideLoading));
        }
    }

    public void hideLoading() {
        EventListView presenter = getView();
        if (presenter != null) {
            presenter.hideLoading();
        }
    }

    /**
     * An empty page replaces the shown items; a non-empty page is appended after them.
     */
    public void onPageLoaded(List<ListItem> listItems) {
        EventListView presenter = getView();
        if (presenter != null) {
            if (listItems.isEmpty()) {
                presenter.showItems(listItems);
            } else {
                presenter.appendItems(listItems);
            }
        }
    }

    /**
     * Also ends the spinner, because after an error the stream's completion callback will not run.
     */
    public void onError(Throwable error) {
        EventListView view = getView();
        if (view != null) {
            view.onLoadFailed(error);
        }
        Logger.debug("MEGEventListPresenter", error.getMessage());
        hideLoading();
    }

    public void onLoadError(EventStatus status) {
        EventListView view = getView();
        if (view != null) {
            view.showError(status);
        }
        hideLoading();
    }

    /**
     * Base default is null; setPageCache receives this value before each load, and subclasses may
     * override it.
     */
    public ItemListener<List<ListItem>> getPageCacheKey() {
        return null;
    }

    /**
     * A null key means no header. A group keyed K emits header(K) first, followed by its mapped
     * events.
     */
    private Publisher<ListItem> mapGroup(GroupedFlowable<GroupKey, EventDTO> events) throws Exception {
        Flowable<ListItem> eventItems = events.map(dataSource::toListItem);
        GroupKey group = events.getKey();
        if (group != null) {
            return Flowable.just(dataSource.toHeader(group)).concatWith(eventItems);
        }
        return eventItems;
    }

    /**
     * Only Complete leads to the restart; any other status is shown through showError.
     */
    private void handleStatus(EventStatus status) throws Exception {
        if (status == EventStatus.Complete) {
            openLoader();
        } else {
            onLoadError(status);
        }
    }

    public String getListType() {
        return listType;
    }
}
