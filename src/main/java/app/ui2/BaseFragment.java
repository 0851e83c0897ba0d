package app.ui2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.Controller;

import app.adapter.BackHandler;
import app.bus.EventBus;
import app.model.SyncMode;
import analytics.Nav;

/**
 * Base fragment with navigation arguments, optional event bus registration
 * and a simple title/message dialog.
 */
public class BaseFragment extends DialogFragment implements BackHandler {
    
    protected boolean paused = false;

    /**
     * Returns null when the arguments hold no "navigation" uri.
     */
    protected Nav getNavigationParams() {
        // Ensure we have parameters passed in.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Uri uri = bundle.getParcelable("navigation");
            if (uri != null) {
                return new Nav(uri);
            }
        }
        return null;
    }

    /**
     * Called when the fragment is first created (before views are).
     * 
     * Use {@link #setupView(Bundle)} to implement this method.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before setupView so setup can use them; the view hierarchy does not
        // exist yet here.
        super.onCreate(savedInstanceState);
        
        // Read arguments, and setup the view.
        // Overrideable functions depending on requirements of children implementations.
        readArguments(savedInstanceState);
        
        // Register the bus if it's needed.
        if (usesEventBus()) {
            EventBus.register(this);
        }
    }

    /** The view exists now: setupView looks its children up (a web screen its web view). */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(savedInstanceState);
    }
    
    // BaseFragment - Lifecycle
    
    /**
     * Override to read arguments before the view is set up.
     * @param savedInstanceState The bundle which is saved.
     */
    public void readArguments(Bundle savedInstanceState) {
        
    };

    /**
     * Override to implement child specific view setup.
     * @param savedInstanceState the activity saved state.
     */
    protected void setupView(Bundle savedInstanceState) {
        // Default Implementation has none
    }
    
    /**
     * Allows fragments to not have to invalidateOptionsMenu().
     */
    public void refreshOptionsMenu() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (usesEventBus()) {
            EventBus.unregister(this);
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The onResume-scoped bus registration is dropped while paused so no events arrive in the
        // background.
        paused = true;
        if (usesEventBusOnResume()) {
            EventBus.unregister(this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (usesEventBusOnResume()) {
            EventBus.register(this);
        }
    }
    
    // True when the fragment is shown as a dialog.
    public boolean hasNavigation() {
        return getDialog() != null;
    }
    
    /** Whether the screen shows web content (a web page screen says so). */
    public boolean isWebContent() {
        return false;
    }

    @Override
    public Nav getNavigation() {
        return getNavigationParams();
    }

	@Override
	public CharSequence getTitle() {
		// Throws when no navigation uri was passed, since getNavigationParams then returns null.
		return getNavigationParams().getTitle();
	}

	/**
	 * The base fragment's content is independent by default.
	 */
	@Override
	public SyncMode getScope() {
		return SyncMode.INDEPENDENT;
	}
	
	/**
	 * Returns the application context, also when no activity is attached.
	 */
	@Override
	public Context getContext() {
	    // Always the application context, never the activity; themed or activity-bound work must
	    // not rely on it.
	    if (getActivity() != null) {
	        return getActivity().getApplicationContext();
	    } else {
	        return Controller.getInstance().getApplicationContext();
	    }
	}
	
	
	/* (non-Javadoc)
     * @see androidx.fragment.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;
        // A plain alert is built only when both "title" and "message" are in the arguments.
        if (getArguments() != null && getArguments().containsKey("title")
                && getArguments().containsKey("message")) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).create();
        }else{
            dialog = super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false so the back press is not consumed.
        return false;
    }

    /**
     * This method is used to determine whether or not
     * a particular fragment uses the {@link eventbus.EventBus}.
     * Can be overriden by child implementations.
     * @return whether or not we use the event bus.
     */
    public boolean usesEventBus() {
        return false;
    }

    public boolean usesEventBusOnResume() {
        return false;
    }
    
    /**
     * Does nothing by default; child classes may override.
     * @param syncEvent
     */
    @Override
    public void onEvent(SyncMode syncEvent) {
        
    }
    
}
