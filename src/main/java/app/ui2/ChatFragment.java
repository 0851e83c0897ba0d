/*
 * Runs a chat screen made of a message list fed by a cursor loader, a text box and a send button.
 * Subclasses supply the row adapter, the input error string, how a message is submitted and how
 * the list is refreshed. onViewCreated finds the input and button, then the base class calls
 * setupView, which binds the adapter, wires sending, restarts loader 0 and refreshes. Sending runs
 * the submit, restart and refresh steps again, while the refresh menu item only refreshes.
 */
package app.ui2;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.adapter2.RowAdapter2;
import app.content.Theme;
import app.sync.DataSharingOption;
import app.sync.AttendeeMessagingApi;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import res.ViewIds;
import app.util.AppUtils;

import com.selbero.azimov.Controller;

public abstract class ChatFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private RowAdapter2 adapter;
    
	private EditText messageInput;
	
	private Button sendButton;

    /**
     * The input is trimmed first, so a message of only spaces counts as empty and shows the
     * subclass's error text. Otherwise the keyboard is hidden and the box cleared before
     * postMessage.
     */
    private void onSendClicked(View view) {
    	String message = messageInput.getText().toString().trim();
    	if (TextUtils.isEmpty(message)) {
    		messageInput.setError(getString(getInputErrorResId()));
    	}else{
        	AppUtils.hideKeyboard(getActivity(), view.getWindowToken());
        	
        	messageInput.setText("");
        	
        	if (!AttendeeMessagingApi.isMessagingAllowed(DataSharingOption.DIRECT_MESSAGE)) {
        		showUpgradeDialog();
        	}
        	
        	postMessage(message);
    	}
    }

	/**
	 * The dialog can't be cancelled, so the user has to press OK to close it.
	 */
	private void showUpgradeDialog() {
		new android.app.AlertDialog.Builder(getActivity())
				.setTitle(StringIds.directMessageUnavailableTitle)
				.setMessage(StringIds.directMessageUnavailableMessage)
				.setCancelable(false)
				.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}

	/* (non-Javadoc)
    * @see androidx.loader.app.LoaderManager.LoaderCallbacks#onLoaderReset(androidx.loader.content.Loader)
    */
   @Override
   public void onLoaderReset(Loader<Cursor> loader) {
       // adapter stays null until setupView runs. Passing a null cursor detaches the adapter from
       // the loader's data.
       if (adapter != null) {
           adapter.swapCursor(null);
       }
   }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        super.setupView(savedInstanceState);
        this.adapter = createAdapter();
        setupSendButton();
        ListView listView = getListView();
        listView.setAdapter(adapter);
        // Stacking from the bottom with the always-scroll transcript mode keeps the newest message
        // in view. The observer below also selects the last row after every data change.
        listView.setStackFromBottom(true);
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                getListView().setSelection(getListView().getAdapter().getCount() - 1);
            }
        });
        android.app.Dialog dialog = AppUtils.findFragmentDialog(this);
        // When the fragment is shown as a dialog, its own window gets the soft-input mode;
        // otherwise the activity's window does. Either way the keyboard stays hidden when the
        // screen opens.
        android.view.Window window = dialog != null ? dialog.getWindow() : getActivity().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        
        initLoader();
        refreshList();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
            
        Drawable refreshIcon = ContextCompat.getDrawable(Controller.getAppContext(), ResourceIdsTwo.refresh);
        Theme.tintDrawable(getContext(), refreshIcon, ResourceIdsOne.menuIconTint);
        
		// The refresh item uses the theme's menu icon tint and is always shown in the action bar.
		// Its click only calls refreshList and reports the click as handled.
		MenuItem refreshMenuItem = menu.add(StringIds.refresh)
        .setIcon(refreshIcon)
        .setOnMenuItemClickListener(item -> {
            return onRefreshClicked(item);
        });
        refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    protected void setupSendButton() {
    	// Returns early when there is no view yet, because sendButton is only looked up in
    	// onViewCreated.
    	if (getView() == null) {
    		return;
    	}
    	sendButton.setOnClickListener(view -> {
            onSendClicked(view);
        });
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Each finished load replaces the adapter's cursor and then updates the empty view through
		// toggleEmptyView.
		adapter.swapCursor(data);
        toggleEmptyView(true);
	}
	
	
	protected void postMessage(String message) {
		// Hands the message to the subclass, then restarts loader 0 and refreshes the list so the
		// new message appears.
		submitMessage(message);
        initLoader();
        refreshList();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Looked up before super, whose setupView wires the send button.
		messageInput = view.findViewById(ViewIds.messageInput);
		sendButton = view.findViewById(ViewIds.sendButton);
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
     * Called when the refresh menu item is pressed.
     * @return always true.
     */
    private boolean onRefreshClicked(MenuItem item) {
    	refreshList();
    	return true;
	}
    
    protected abstract RowAdapter2 createAdapter();
    
    protected abstract int getInputErrorResId();
    protected abstract void submitMessage(String message);
    protected abstract void refreshList();
    
    
    
    /**
     * Restarts the loader with id 0, so that a message stored since the last load shows.
     */
    protected void initLoader() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        loaderManager.restartLoader(0, null, this);
    }
}
