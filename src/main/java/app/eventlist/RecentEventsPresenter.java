/*
 * List presenter backed by the EventUseCase that the component returns from createRouter.
 * Refreshes come from it, and each result selects a flat load for a null sort or a grouped load
 * otherwise.
 */
package app.eventlist;

import androidx.annotation.NonNull;

import app.eventselection.EventSort;
import app.eventselection.EventUseCase;
import app.event.RefreshResult;
import app.multievent.di.MultiEventComponent;
import io.reactivex.Single;

public class RecentEventsPresenter extends BaseListPresenter {
    private final EventUseCase repository;

    RecentEventsPresenter(MultiEventComponent provider) {
        super(provider, provider.createTileConfig().getViewMode());
        // context is the BasePresenter field set by the super call.
        repository = context.createRouter();
    }

    @Override
    public void onResult(@SuppressWarnings("OptionalUsedAsFieldOrParameterType") EventSort result) {
        if (result == null) {
            loadFirstPage(repository.events());
        } else {
            loadPageWithMapping(repository.eventsSorted(result));
        }
    }

    @NonNull
    @Override
    protected Single<RefreshResult> createSource() {
        return repository.refresh();
    }
}
