package app.eventlist;

import android.app.Activity;

import androidx.annotation.MainThread;

import app.base.DataView;
import app.eventselection.EventStatus;
import app.listitem.ListItem;

import indexer.ItemListener;

import java.util.List;

/**
 * The {@link EventListView} specifies the functionality of the View used by implementations of
 * {@link BasePresenter} to drive the views displayed UI.
 */
public interface EventListView extends DataView<List<ListItem>> {
    /**
     * Must be called on the main thread, which loadFirstPage and loadPageWithMapping assume.
     */
    @MainThread
    void setPageCache(ItemListener<List<ListItem>> pageCache);

    /**
     * Adds to the items already shown, unlike setItems, which replaces them.
     */
    void appendItems(List<ListItem> listItems);

    void showError(EventStatus status);

    void hideLoading();

    Activity getActivity();
}
