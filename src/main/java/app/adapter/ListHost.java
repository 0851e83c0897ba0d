/*
 * fillHeader is handed the header group to fill, while the footer comes back as a view;
 * restartLoader reloads the content behind getAdapter.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

/** A list screen's content source (app.ui.SerialListLoader): its adapter, header, footer and reload. */
public interface ListHost extends Attachable {
    void fillHeader(ViewGroup header);

    View getFooterView();

    void onBottomBarReady(BottomBarView bottomBar);

    BaseAdapter getAdapter();

    void restartLoader();
}
