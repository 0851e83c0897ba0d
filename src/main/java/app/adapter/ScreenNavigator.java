package app.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.Nav;
import app.nav.NavCommand;
import app.model.Alignment;

/**
 * Exposes two fragment-manager accessors: getHost returns FragmentActivity, and getSupportFragmentManager
 * returns FragmentManager.
 */
public interface ScreenNavigator {

    boolean isBusy();

    /** Sets the loading state.  */
    void setLoading(boolean loading);

    void popBackStack();

    Fragment findFragment(Alignment fragmentNavId);

    /** Hides or shows bottombar. */
    void setBottomBarVisible(boolean visible);

    /** Shows the tab for the given type. */
    void showTab(int type);

    /**
     * The stack label is passed alongside the Nav being pushed.
     */
    void pushScreen(Nav nav, String stackLabel);

    /** Returns the activity. */
    Activity getActivity();

    androidx.fragment.app.FragmentActivity getHost();

    NavCommand getAdapter();

    boolean isAttached();

    void setTitle(CharSequence title);

    FragmentManager getSupportFragmentManager();

    /**
     * Returns the root screen typed as an IndexedTextListener.
     */
    IndexedTextListener getRootScreen();
}
