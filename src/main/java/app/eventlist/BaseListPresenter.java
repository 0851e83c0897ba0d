/*
 * Adds a refresh-then-display cycle to BasePresenter. load subscribes to the subclass's refresh
 * Single off the main thread. When it delivers, any failure is reported first, and then onResult
 * is called with the stored sort, so subclasses only choose which stream to show. The stored sort
 * starts as EventSort(0) and is never replaced in this class.
 */
package app.eventlist;

import androidx.annotation.NonNull;

import com.selbero.azimov.view.emptyview.EmptyView;

import app.event.RefreshResult;
import app.eventselection.EventSort;
import app.listitem.ListLoadException;
import app.multievent.di.MultiEventComponent;
import app.multievent.di.StringProvider;
import io.reactivex.Single;
import app.resources.R;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A simple list based {@link BasePresenter} presenter implementation
 */
public abstract class BaseListPresenter extends BasePresenter {
    /**
     * Passed to onResult after each refresh; it is private with no setter, so it stays this
     * initial instance.
     */
    private EventSort result = new EventSort(0);

    protected BaseListPresenter(@NonNull MultiEventComponent provider, String listType) {
        super(provider, listType);
    }

    /**
     * Runs on the main thread. A Failure without an error gets a ListLoadException with the
     * localized message, so onError always receives a Throwable. onResult still runs after a
     * failure, so the list is reloaded from the repository either way.
     */
    private void onLoadResult(RefreshResult refreshResult) throws Exception {
        if (refreshResult instanceof RefreshResult.Failure) {
            Throwable error = ((RefreshResult.Failure) refreshResult).getError();
            if (error == null) {
                error = new ListLoadException(context.createStrings().getLoadErrorMessage());
            }
            onError(error);
        }
        onResult(result);
    }

    public void showEmptyView(EmptyView emptyView) {
        StringProvider provider = context.createStrings();
        EmptyView.Builder.of(emptyView)
            .image(R.drawable.ic_baseline_error_24)
            .title(provider.getEmptyListTitle())
            .subtitle(provider.getEmptyListMessage())
            .show();
    }

    protected abstract Single<RefreshResult> createSource();

    /**
     * Each call adds another subscription to the shared disposables, and clear cancels all of
     * them.
     */
    public void load() {
        Single<RefreshResult> source = createSource();
        disposables.add(source.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onLoadResult, this::onError));
    }

    public EventSort getResult() {
        return result;
    }

    public abstract void onResult(@SuppressWarnings("OptionalUsedAsFieldOrParameterType") EventSort result);
}
