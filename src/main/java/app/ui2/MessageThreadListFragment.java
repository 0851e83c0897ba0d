/*
 * Shows the inbox of direct-message threads from one cursor loader, followed by a single-row
 * message that appears only when there are no threads. The loader restarts on every resume and
 * whenever a thread is read or new messages arrive. Each resume also syncs messages when the
 * network is available and logs an inbox screen view.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;

import app.adapter2.DirectMessageInboxAdapter;
import app.adapter2.SingleRowAdapter;
import app.config2.AccessibilityStrings;
import app.content.Theme;
import app.favorites.DirectMessageDao;
import app.resources.ResourceIdsOne;
import app.screens.DirectMessageInboxScreenView;
import app.screens.ScreenTracker;
import app.sync.AttendeeMessagingApi;
import app.util.ApiRequestSigner;

import com.squareup.otto.Subscribe;

import androidx.loader.content.Loader;

import app.merge.MergeListAdapter;

public class MessageThreadListFragment extends BaseFragment2 {

	private DirectMessageInboxAdapter threadAdapter;
    private SingleRowAdapter emptyStateListener;

	/**
	 * A null or empty cursor shows the empty row; any rows hide it.
	 */
	private void updateEmptyState(Cursor data) {
		if (data != null && data.getCount() > 0) {
            if (emptyStateListener != null)
                emptyStateListener.hide();
		} else {
            if (emptyStateListener != null)
                emptyStateListener.show();
		}
	}

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (threadAdapter != null) {            
            threadAdapter.swapCursor(null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		threadAdapter.swapCursor(data);
		updateEmptyState(data);

        setListShown(true);
    }
    
    /**
     * Logs an inbox screen view; skipped while detached or when there is no navigation.
     */
    protected void markAsRead() {
		if (getNavigation() == null || getContext() == null)
	    	return;	    
		
	    ScreenTracker.trackScreenViewAsync(new DirectMessageInboxScreenView(getNavigation()));				    		    		    		
	}
  
    @Override
    public void onResume() {
        super.onResume();

        // load info
        restartLoader();

        // load notices
        if (ApiRequestSigner.isNetworkAvailable()) {
            AttendeeMessagingApi.getInstance().syncDirectMessages(getContext());
        }        
        
        markAsRead();
    }

    @Override
    protected void setUpViews() {
    	MergeListAdapter concat = new MergeListAdapter();
        threadAdapter = new DirectMessageInboxAdapter(this);
        concat.addAdapter(threadAdapter);

        // empty message
        emptyStateListener = new SingleRowAdapter(AccessibilityStrings.attendeeDirectMessageEmpty());
        // Hidden until the first load shows whether it is needed.
        emptyStateListener.hide();
        concat.addAdapter(emptyStateListener);
        
        Integer bg_color = Theme.getColor(getContext(), ResourceIdsOne.s);
        getView().setBackgroundColor(bg_color);
        
    	this.setListAdapter(concat);
    	// The list stays hidden until onLoadFinished shows it.
    	this.setListShown(false);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

	protected void restartLoader() {				
		// restartLoader discards any previous loader 0, so each call queries afresh instead of
		// reusing cached data as initLoader would.
		androidx.loader.app.LoaderManager.getInstance(this).restartLoader(0, null, this);
	}
    
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return DirectMessageDao.createInboxLoader(getContext());
    }

	@Subscribe
	public void onDirectMessageThreadRead(AttendeeMessagingApi.ConversationClearedEvent evt) {
		this.restartLoader();
	}

	@Subscribe
	public void onNewDirectMessageReceived(AttendeeMessagingApi.DirectMessagesReceivedEvent evt) {
		this.restartLoader();
	}	    	

}
