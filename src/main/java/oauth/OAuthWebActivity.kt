/*
 * Shows the OAuth page in a WebDialog and copies each page title that the WebView reports into the
 * dialog's title text.
 */
package oauth

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import app.resources.ResourceIds2
import com.selbero.azimov.view.AzimovWebView
import webview.WebDialog

open class OAuthWebActivity(
    activity: Activity,
    url: String,
    listener: WebDialog.WebViewCallback,
) : WebDialog(activity, url, listener) {
    private lateinit var webView: WebView

    override fun onCreate(inSt: Bundle?) {
        super.onCreate(inSt)

        val androidTitle = findViewById<View>(ResourceIds2.webview_title) as TextView
        webView = findViewById<View>(ResourceIds2.web_view) as AzimovWebView
        // Set after super.onCreate so the views exist; assigning it replaces any chrome client the
        // web view already had.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // Null or empty titles leave the previous title showing.
                if(!TextUtils.isEmpty(title)){
                    androidTitle.text = title
                }
            }
        }
    }
}
