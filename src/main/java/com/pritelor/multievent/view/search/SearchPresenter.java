/*
 * Turns a stream of typed queries into result lists for an EventListView. The presenter is its own
 * FlowableOnSubscribe: setView subscribes a Flowable built from this object, which stores the
 * emitter, and submitQuery then pushes each query as a one-item Flowable. Queries are debounced by
 * 200 ms, switchMap drops the search for a superseded query, work runs on the io scheduler and
 * results are delivered on the main thread. clear disposes the subscription and drops the emitter,
 * so later queries are ignored.
 */
package com.pritelor.multievent.view.search;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.eventlist.BasePresenter;
import app.eventlist.EventListView;
import app.eventselection.SearchTransformer;
import app.listitem.ListItem;
import app.multievent.di.MultiEventComponent;
import app.multievent.di.StringProvider;
import app.resources.ResourceIdsTwo;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.reactivestreams.Publisher;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchPresenter extends BasePresenter
        implements FlowableOnSubscribe<Flowable<String>> {

    /**
     * After clear disposes this composite, any subscription added later is disposed at once.
     */
    private CompositeDisposable disposables3 = new CompositeDisposable();
    private FlowableEmitter<Flowable<String>> queryEmitter;
    private final SearchTransformer repository;

    SearchPresenter(MultiEventComponent eventComponent) {
        super(eventComponent, eventComponent.createTileConfig().getViewMode());
        repository = eventComponent.createViewModel();
    }

    private void subscribe() {
        disposables3.add(Flowable.create(this, BackpressureStrategy.LATEST)
                .debounce(200L, TimeUnit.MILLISECONDS)
                .switchMap(this::searchResults)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(new Handler(Looper.getMainLooper())::post))
                .subscribe(this::deliverResults, this::onError, this::hideLoading));
    }

    /**
     * Passes the query through the repository transformer, maps each element to a list item and
     * collects them, producing one list per query.
     */
    private Publisher<List<ListItem>> searchResults(Flowable<String> query) throws Exception {
        return query.compose(repository)
                .map(dataSource::toListItem)
                .toList()
                .toFlowable();
    }

    private void deliverResults(List<ListItem> itemKeys) {
        EventListView view = this.getView();
        if(view != null) {
            view.showItems(itemKeys);
            view.hideLoading();
        }
    }

    @Override
    public void clear() {
        super.clear();
        disposables3.dispose();
        queryEmitter = null;
    }

    @Override
    public void setView(EventListView view) {
        super.setView(view);
        // Each call adds another subscription, and its emitter replaces the previous one.
        subscribe();
    }

    public void styleEmptyView(final EmptyView emptyView) {
        StringProvider stringProvider = context.createStrings();
        EmptyView.Builder.forView(emptyView)
                .setImage(ResourceIdsTwo.empty_search)
                .setTitle(stringProvider.getEmptySearchTitle())
                .setMessage(stringProvider.getEmptySearchMessage())
                .apply();
    }

    public void submitQuery(String query) {
        if(queryEmitter != null) {
            queryEmitter.onNext(Flowable.just(query));
        }
    }

    @Override
    public void subscribe(FlowableEmitter<Flowable<String>> emitter) throws Exception {
        queryEmitter = emitter;
    }
}
