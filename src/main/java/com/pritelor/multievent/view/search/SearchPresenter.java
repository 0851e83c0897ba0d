package com.pritelor.multievent.view.search;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.eventlist.BasePresenter;
import app.eventlist.EventListView;
import app.eventselection.SearchTransformer;
import app.listitem.ListItem;
import app.multievent.di.MultiEventComponent;
import app.multievent.di.StringProvider;
import app.resources.ResourceIdsTwo;

import app.reactive.h_2;
import app.reactive.i_2;
import app.reactive.j_2;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Turns search text into event results. It serves as its own emission source, and text comes in
 * through submitQuery.
 */
public class SearchPresenter extends BasePresenter
        implements j_2<h_2<String>> {

    private kx.a_2 disposables3 = new kx.a_2();
    private i_2<h_2<String>> queryEmitter;
    private final SearchTransformer repository;

    SearchPresenter(MultiEventComponent eventComponent) {
        super(eventComponent, eventComponent.createTileConfig().getItemMapper());
        repository = eventComponent.createViewModel();
    }

    private void subscribe() {
        // Keeps only the latest query under backpressure and debounces for 200 ms. For example,
        // typing "abc" quickly makes one search, not three.
        disposables3.c(h_2.t(this, gx.a_2.LATEST)
                .u(200L, TimeUnit.MILLISECONDS)
                .K(this::searchResults)
                .A0(jy.a_2.c())
                .e0(jx.a_2.a())
                .w0(this::deliverResults, this::onError, this::hideLoading));
    }

    private x00.a_2 searchResults(h_2 query) throws Exception {
        return query.m(repository)
                .b0(itemMapper::map)
                .D0()
                .t();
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
        // Queries submitted after clear are dropped, because submitQuery checks for a null
        // emitter.
        queryEmitter = null;
    }

    @Override
    public void attachView(EventListView view) {
        super.attachView(view);
        // Each attach subscribes again, which sets a new query emitter.
        subscribe();
    }

    public void styleEmptyView(final EmptyView emptyView) {
        StringProvider stringProvider = component.createStrings();
        EmptyView.Builder.forView(emptyView)
                .setImage(ResourceIdsTwo.empty_search)
                .setTitle(stringProvider.getEmptySearchTitle())
                .setMessage(stringProvider.getEmptySearchMessage())
                .apply();
    }

    public void submitQuery(String query) {
        if(queryEmitter != null) {
            queryEmitter.onNext(h_2.Z(query));
        }
    }

    @Override
    public void c(i_2<h_2<String>> emitter) throws Exception {
        queryEmitter = emitter;
    }
}
