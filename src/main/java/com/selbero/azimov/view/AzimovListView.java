/*
 * List view whose touch interception can be switched off and which reports every scroll offset
 * change to one optional listener.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class AzimovListView extends ListView {

    private OnScrollChangedListener scrollChangedListener;
    
    private boolean scrollEnabled = true;
    
    public interface OnScrollChangedListener {
        void onScrollChanged();
    }
    
    public AzimovListView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        
        // While disabled, the list never takes a gesture away from the child it started on, so a
        // drag a child handles does not become a list scroll.
        if(!scrollEnabled) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        } 
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        // Called after super, so the listener sees the new offset; only one listener is kept, and
        // null clears it.
        if (scrollChangedListener != null) {

            scrollChangedListener.onScrollChanged();
        }

    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {

        scrollChangedListener = listener;
    }
    
    public void setScrollEnabled(boolean enabled){
        scrollEnabled = enabled;
    }
}
