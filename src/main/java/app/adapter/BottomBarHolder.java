/*
 * Attachable that exposes a bottom bar view and a list BaseAdapter, accepts a BottomBarView, and
 * takes a container ViewGroup through attachTo.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.BottomBarView;

/** Holder of a bottombar. */
public interface BottomBarHolder extends Attachable {
    View getBottomBarView();
    void setBottomBar(BottomBarView bottomBarView);
    BaseAdapter getListAdapter();
    void attachTo(ViewGroup container);
}
