package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.util.Logger;

public class AzimovWebView extends WebView {

    // Flag indicating whether the WebView handles backward navigation history.
    public boolean backNavigationEnabled = true;

    public AzimovWebView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    /**
     * Back goes through the page history only when history exists and back navigation is enabled.
     * Otherwise the key is passed to the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // if the back key is pressed AND we can go back in the History.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
            && super.canGoBack() & backNavigationEnabled) {

            // go back.
            super.goBack();
            // indicate that we have handled the event.
            return true;
        }
        // else return the supercall value.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A NullPointerException from the base focus handling is logged and swallowed.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (NullPointerException e) {
            Logger.logError("AzimovWebView", "onWindowFocusChanged", e);
        }
    }
}
