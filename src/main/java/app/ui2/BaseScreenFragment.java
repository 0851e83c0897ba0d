/*
 * Gives screens an event-bus registration policy, a navigation descriptor read from their
 * arguments, and an application context that survives detachment. Subclasses choose when they are
 * registered by overriding two hooks: shouldRegisterOnCreate ties registration to
 * onActivityCreated and onDestroyView, while isSlave ties it to onResume and onPause. Both hooks
 * default to false, so a subclass that overrides neither is never registered.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.adapter.BackHandler;

import app.content.Theme;

import app.bus.EventBus;

import app.resources.ResourceIdsOne;

import analytics.Nav;

import app.model.SyncMode;

public abstract class BaseScreenFragment extends Fragment implements BackHandler {

    protected boolean started = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Runs before any registration, so a subclass restores its saved state before it can
        // receive bus events.
        onReadState(savedInstanceState);

        if (shouldRegisterOnCreate()) {

            EventBus.register(this);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        if (shouldRegisterOnCreate()) {

            EventBus.unregister(this);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        started = true;

        // Paired with the register call in onResume; both use the same isSlave answer, so register
        // and unregister calls stay balanced.
        if (isSlave()) {

            EventBus.unregister(this);
        }
    }

    @Override
    public CharSequence getTitle() {

        return getNavigationUri().getTitle();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (isSlave()) {

            EventBus.register(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        if (shouldShowNotice()) {

            Theme.getColor(getAppContext(), ResourceIdsOne.noticeColor);
        }
    }

    @Override
    public Context getAppContext () {

        // Falls back to the Controller singleton's application context when the fragment is not
        // attached to an activity.
        if (getActivity() != null) {

            return getActivity().getApplicationContext();
        }

        return Controller.getInstance().getApplicationContext();
    }

    public Nav getNavigationUri () {

        // Returns null when there are no arguments or no Uri is stored under the "navigation" key.
        Bundle args = getArguments();

        if (args != null) {

            Uri uri = args.getParcelable("navigation");

            if (uri != null) {

                return new Nav(uri);
            }
        }

        return null;
    }

    @Override
    public void onEvent (SyncMode syncMode) {
    }

    @Override
    public boolean isBusy () {

        return false;
    }

    @Override
    public Nav getNavigation() {

        return getNavigationUri();
    }

    protected void onReadState (Bundle savedInstanceState) {

    }

    public boolean shouldRegisterOnCreate() {

        return false;
    }

    public boolean isSlave() {

        return false;
    }

    protected boolean shouldShowNotice () {

        return false;
    }

    @Override
    public SyncMode getScope () {

        return SyncMode.INDEPENDENT;
    }
}
