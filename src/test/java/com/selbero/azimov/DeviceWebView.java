/*
 * This shadow extends Robolectric's own WebView shadow and changes only two answers. Every other
 * WebView call keeps the parent shadow's behaviour.
 */
package com.selbero.azimov;

import android.content.Context;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * A device's WebView: it restores nothing from no saved state (Robolectric's throws on null), and answers the start of
 * safe browsing (Robolectric's never calls back), so pages that load from its answer load. Every run has it
 * (robolectric.properties).
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

  @Implementation
  @Override
  protected WebBackForwardList restoreState(Bundle inState) {
    // A null bundle returns null at once; any other bundle goes to the parent shadow unchanged.
    return inState == null ? null : super.restoreState(inState);
  }

  @Implementation
  protected static void startSafeBrowsing(Context context, ValueCallback<Boolean> callback) {
    // With no callback there is nothing to answer. Otherwise it reports true at once,
    // synchronously, on the calling thread.
    if (callback != null) {
      callback.onReceiveValue(true);
    }
  }
}
