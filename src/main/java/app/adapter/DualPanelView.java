/*
 * Panels find each other through findPanelFragment by alignment. The second panel can be absent
 * (hasSecondPanel) or present but hidden (isSecondPanelVisible). setupToolbar returns the listener
 * that receives download progress and errors.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import analytics.Nav;
import app.model.Alignment;
import app.nav.NavCommand;
import app.progress.Progress;

/** The two-panel screen host (com.selbero.azimov.DualPanelActivity) as its panels and controllers see it. */
public interface DualPanelView {
    FragmentActivity getHostActivity();

    FragmentActivity getFragmentHost();

    NavCommand getInitialNavigation();

    Fragment findPanelFragment(Alignment alignment);

    boolean hasSecondPanel();

    boolean isSecondPanelVisible();

    void setSecondPanelVisible(boolean visible);

    void setLaunching(boolean launching);

    void showDebugInfo(Nav nav, String info);

    void setLoadingProgress(Progress progress);

    void hideLoading();

    DownloadListener setupToolbar();

    void setTitle(CharSequence title);

    FragmentManager getSupportFragmentManager();
}
