/*
 * Ties a presenter to the fragment: it is created once per fragment instance, given the view in
 * onViewCreated and cleared in onDestroyView. This lets it outlive a rebuilt view.
 */
package mvp;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.base.BackHandler;
import app.base.Presenter;

/**
 * Fragment driven by a presenter: the presenter is made in onCreate (before the subclass's own
 * onCreate code runs), attached to getMvpView() once the view exists and detached with it.
 */
public abstract class MvpFragment<V extends BackHandler, P extends Presenter<V>> extends Fragment {

    private P presenter;

    protected abstract P createPresenter();

    protected abstract V getMvpView();

    /**
     * Whether the presenter outlives the fragment's destruction (kept while the fragment instance
     * is kept) rather than being made anew.
     */
    protected boolean shouldRetainPresenter() {
        return true;
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * Back presses are not consumed unless a screen says so.
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The null check reuses a presenter this instance still holds rather than creating
        // another.
        if (presenter == null) {
            presenter = createPresenter();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getMvpView is called after super, once the subclass's views exist.
        presenter.setView(getMvpView());
    }

    @Override
    public void onDestroyView() {
        // The presenter is cleared before super tears down the view hierarchy.
        presenter.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!shouldRetainPresenter()) {
            // With the default of true the presenter is kept; a subclass that returns false gets a
            // new one the next time onCreate runs on this instance.
            presenter = null;
        }
    }
}
