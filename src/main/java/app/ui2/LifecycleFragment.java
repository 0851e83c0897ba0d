/*
 * Forwards this fragment's lifecycle callbacks to attached helper objects held by weak reference.
 * It also reads its navigation from the arguments and can join the event bus between start and
 * stop. Helpers added through addListener get onCreate at once, then each later callback through
 * dispatchLifecycle, which drops entries whose referents were collected. Pause, stop, save and
 * destroy reach the helpers before the framework method; start and resume reach them after it.
 */
package app.ui2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;

import app.adapter.BackHandler;
import app.adapter.Attachable;
import app.adapter.Attachable.Lifecycle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bus.EventBus;

import analytics.Nav;

import app.model.SyncMode;

import app.util.FragmentHelper;

public abstract class LifecycleFragment extends Fragment implements BackHandler {


    /**
     * Weak references let helpers be collected without being removed by hand; the copy-on-write
     * list lets dispatch iterate over a snapshot while helpers are added.
     */
    private List<WeakReference<Attachable>> listeners = new CopyOnWriteArrayList<>();

    private boolean eventBusEnabled;

    private Nav navigation = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that return false from shouldRegisterOnCreate skip the fragment style.
        if (shouldRegisterOnCreate()) {
            FragmentHelper.applyFragmentStyle(this);
        }
    }

    public Context getAppContext() {
        return Controller.getAppContext();
    }

    protected boolean shouldRegisterOnCreate() {
        return true;
    }

    public void addListener(Attachable listener) {
        addListenerWithState(listener, null);
    }

    public void addListenerWithState(Attachable listener, Bundle b) {
        listeners.add(new WeakReference<>(listener));
        // The helper's onCreate runs right away with the given bundle, which is null when added
        // through addListener.
        listener.onCreate(b);
    }

    /**
     * True only when the arguments' side string equals slave; missing arguments or a missing key
     * give false.
     */
    protected final boolean isSlave() {
        Bundle b = getArguments();
        if (b != null) {
            String side = b.getString("side");
            if (!TextUtils.isEmpty(side) && side.equals("slave"))
                return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        dispatchLifecycle(null, Lifecycle.destroy);
        listeners.clear();
        super.onDestroy();
    }

    protected void dispatchLifecycle(Bundle b, Attachable.Lifecycle lifeCycle) {
        Iterator<WeakReference<Attachable>> it = listeners.iterator();
        // Collected references are gathered and removed after the loop, not during it.
        List<WeakReference<Attachable>> removeList = new ArrayList<>();
        while (it.hasNext()) {
            WeakReference<Attachable> ref = it.next();
            Attachable listener = ref.get();
            if (listener != null) {
                switch (lifeCycle) {
                    case destroy:
                        listener.onDestroy();
                        break;
                    case pause:
                        listener.onPause();
                        break;
                    case restore:
                        listener.onRestoreInstanceState(b);
                        break;
                    case resume:
                        listener.onResume();
                        break;
                    case save:
                        listener.onSaveInstanceState(b);
                        break;
                    case create:
                        listener.onCreate(b);
                        break;
                    case start:
                        listener.onStart();
                        break;
                    case stop:
                        listener.onStop();
                        break;
                }
            } else {
                removeList.add(ref);
            }
        }
        listeners.removeAll(removeList);
    }

    @Override
    public boolean isBusy() {
        // Returns true as soon as any live helper reports busy; collected references count as not
        // busy.
        for (WeakReference<Attachable> ref : listeners) {
            Attachable listener = ref.get();
            if (listener != null && listener.isBusy()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(SyncMode pt) {
        // NOOP - Normally for overriders.
    }

    protected ActionBar getActionBar() {
        FragmentActivity activity = getActivity();
        // Null before the fragment is attached; the activity must be an AppCompatActivity or the
        // cast throws.
        return activity == null ? null : ((AppCompatActivity)activity).getSupportActionBar();
    }

    @Override
    public Nav getNavigation() {
        // The Nav is built once from the navigation Uri argument and cached. When that argument is
        // absent the result stays null, and the lookup is repeated on the next call.
        if (navigation == null) {
            Bundle args = getArguments();
            if (args != null) {
                Uri uri = args.getParcelable("navigation");
                if (uri != null) {
                    navigation = new Nav(uri);
                }
            }
        }
        return navigation;
    }

    @Override
    public void onPause() {
        dispatchLifecycle(null, Lifecycle.pause);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchLifecycle(null, Lifecycle.resume);
    }

    /**
     * Only takes effect if called before onStart, since registration happens there and is undone
     * in onStop.
     */
    protected void enableEventBus() {
        eventBusEnabled = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        dispatchLifecycle(outState, Lifecycle.save);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        if(eventBusEnabled) {
            EventBus.register(this);
        }
        super.onStart();
        dispatchLifecycle(null, Lifecycle.start);
    }

    @Override
    public void onStop() {
        if(eventBusEnabled) {
            EventBus.unregister(this);
        }
        dispatchLifecycle(null, Lifecycle.stop);
        super.onStop();
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigation();
        // The title comes from navigation and is null when there is none.
        return nav != null ? nav.getTitle() : null;
    }

    @Override
    public SyncMode getScope() {
        return SyncMode.INDEPENDENT;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Helpers restore their state before the framework restores the view state.
        dispatchLifecycle(savedInstanceState, Lifecycle.restore);
        super.onViewStateRestored(savedInstanceState);
    }
}
