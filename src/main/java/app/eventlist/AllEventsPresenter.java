/*
 * List presenter backed by the RecentEventSource that the component returns as its calendar
 * helper. Refreshes come from that source, and each result chooses between a flat load for a null
 * sort and a grouped, sorted load otherwise.
 */
package app.eventlist;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.event.RefreshResult;
import app.eventselection.EventSort;
import app.eventselection.RecentEventSource;
import app.multievent.di.MultiEventComponent;
import app.multievent.di.StringProvider;
import io.reactivex.Single;

import app.resources.R;

class AllEventsPresenter extends BaseListPresenter {
    private final RecentEventSource repository;


    AllEventsPresenter(MultiEventComponent provider) {
        super(provider, provider.createTileConfig().getViewMode());
        // context is the BasePresenter field set by the super call, so it is already available
        // here.
        repository = context.createCalendarHelper();
    }

    @Override
    public void showEmptyView(EmptyView emptyView) {
        StringProvider provider = context.createStrings();
        // Two setups are applied in turn to the same EmptyView: first the no-items texts with
        // action code 0, then the retry texts.
        EmptyView.Builder.of(emptyView)
            .image(R.drawable.ic_baseline_error_24_alt)
            .title(provider.getNoItemsTitle())
            .subtitle(provider.getNoItemsMessage())
            .actionCode(0)
            .show();
        // 101 is the retry action
        EmptyView.Builder.of(emptyView)
            .image(R.drawable.ic_baseline_error_24)
            .title(provider.getRetryTitle())
            .subtitle(provider.getRetryMessage())
            .actionCode(101)
            .show();
    }

    @Override
    public void onResult(@SuppressWarnings("OptionalUsedAsFieldOrParameterType") EventSort result) {
        // With a null sort, events are mapped one to one into rows; with a sort, the sorted stream
        // is grouped and each keyed group gets a header row.
        if (result == null) {
            loadFirstPage(repository.events());
        } else {
            loadPageWithMapping(repository.eventsSorted(result));
        }
    }

    @Override
    protected Single<RefreshResult> createSource() {
        // Supplies the Single that BaseListPresenter.load subscribes to.
        return repository.refresh();
    }
}
