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
import app.sync.DirectMessageEvents;
import app.util.ApiRequestSigner;

import et.Subscribe;

import i3.c_2;

import i6.a_2;

/**
 * Direct-message inbox, listing one row per thread, with an empty-state row below it.
 */
public class MessageThreadListFragment extends BaseFragment2 {

	private DirectMessageInboxAdapter threadAdapter;
    private SingleRowAdapter emptyStateListener;

	/**
	 * The empty row is a list row, so hiding it keeps it out of the list when threads exist.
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
    public void A(c_2<Cursor> loader) {
        if (threadAdapter != null) {            
            threadAdapter.m(null);
        }
    }

    @Override
    public void y0(c_2<Cursor> loader, Cursor data) {
		threadAdapter.m(data);
		updateEmptyState(data);

        v3(true);
    }
    
    protected void markAsRead() {
		if (getNavigation() == null || M0() == null)
	    	return;	    
		
	    ScreenTracker.trackScreenViewAsync(new DirectMessageInboxScreenView(getNavigation()));				    		    		    		
	}
  
    @Override
    public void l2() {
        // Reloads on every resume, and asks the server for new messages only when a network is
        // available.
        super.l2();

        // load info
        restartLoader();

        // load notices
        if (ApiRequestSigner.isNetworkAvailable()) {
            DirectMessageEvents.getInstance().fetchMessages(q0());
        }        
        
        markAsRead();
    }

    @Override
    protected void setUpViews() {
    	a_2 concat = new a_2();
        threadAdapter = new DirectMessageInboxAdapter(this);
        concat.a(threadAdapter);

        // empty message
        emptyStateListener = new SingleRowAdapter(AccessibilityStrings.attendeeDirectMessageEmpty());
        // The empty row starts hidden so it doesn't flash before the first load.
        emptyStateListener.hide();
        concat.a(emptyStateListener);
        
        Integer bg_color = Theme.getColor(q0(), ResourceIdsOne.s);
        u1().setBackgroundColor(bg_color);
        
    	this.u3(concat);
    	this.v3(false);
    }

	protected void restartLoader() {				
		androidx.loader.app.a_2.c(this).f(0, null, this);
	}
    
    
    @Override
    public c_2<Cursor> H(int id, Bundle args) {
        return DirectMessageDao.createInboxLoader(q0());
    }

	/**
	 * Reading or receiving messages changes the unread counts, so the inbox reloads.
	 */
	@Subscribe
	public void onDirectMessageThreadRead(DirectMessageEvents.ThreadRead evt) {
		this.restartLoader();
	}

	@Subscribe
	public void onNewDirectMessageReceived(DirectMessageEvents.NewMessage evt) {
		this.restartLoader();
	}	    	

}
