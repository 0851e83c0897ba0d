package app.adapter;

import android.content.Context;

import analytics.Nav;
import app.model.SyncMode;

public interface BackHandler {
    void setPage(SyncMode syncMode);

    boolean isActive();

    /**
     * Its sibling getNavigator returns the Nav type.
     */
    androidx.fragment.app.FragmentActivity getFragmentManager();

    Nav getNavigator();

    CharSequence getTitle();

    Context getContext();

    SyncMode getCurrentItem();
}
