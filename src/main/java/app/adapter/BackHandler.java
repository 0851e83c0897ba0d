/*
 * Screen contract exposing activity, Nav, title and context. By default it ignores SyncMode
 * events, reports not busy, returns false for back presses, gives INDEPENDENT scope and answers
 * getAppContext with getContext().
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import analytics.Nav;
import app.model.SyncMode;

public interface BackHandler {
    default void onEvent(SyncMode syncMode) {
    }

    default boolean isBusy() {
        return false;
    }

    default boolean onBackPressed() {
        return false;
    }

    /**
     * Its sibling getNavigation returns the Nav type.
     */
    FragmentActivity getActivity();

    Nav getNavigation();

    CharSequence getTitle();

    Context getContext();

    default SyncMode getScope() {
        return SyncMode.INDEPENDENT;
    }

    default Context getAppContext() {
        return getContext();
    }
}
