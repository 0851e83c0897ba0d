/*
 * Host accessors for activity, Nav and BottomBarView, plus a detach hook, Attachable registration
 * and a window token. The fragment comes as a WeakReference, whose get() may return null.
 */
package app.adapter;

import android.os.IBinder;

import androidx.fragment.app.Fragment;

import analytics.Nav;

import com.selbero.azimov.view.BottomBarView;

import java.lang.ref.WeakReference;

public interface CardHost {
    androidx.fragment.app.FragmentActivity getActivity();

    Nav getNav();

    BottomBarView getBottomBar();

    WeakReference<Fragment> getFragmentRef();

    void onDetach();

    void addAttachable(Attachable menuViewReleaser);

    IBinder getWindowToken();
}
