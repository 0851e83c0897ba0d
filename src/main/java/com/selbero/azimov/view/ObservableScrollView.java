/*
 * Passes every scroll change of a ScrollView to the one listener set through
 * setScrollViewListener. onScrollChanged lets the ScrollView handle the change first, then hands
 * on the new and old offsets as l, t, oldl and oldt.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener each scroll change (the details tabs move the map with it).
 */
public class ObservableScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrolled(ObservableScrollView view, int l, int t, int oldl, int oldt);
    }

    private ScrollViewListener scrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the view scrolls like a plain ScrollView.
        if (scrollViewListener != null) {
            scrollViewListener.onScrolled(this, l, t, oldl, oldt);
        }
    }
}
