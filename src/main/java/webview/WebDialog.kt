/*
 * Builds a dialog around one WebView, loads a single URL in it and forwards navigation,
 * page-finished, main-frame error and dismissal events to the callback. The callback is the only
 * channel back to the caller, and the dialog keeps no result of its own.
 */
package webview

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.resources.R

/**
 * A dialog that shows one web page (the sign-in page of oauth.OktaAuthFlow, through
 * oauth.OAuthWebActivity) and hands the page's events to a [WebViewCallback].
 */
open class WebDialog(
    activity: Activity,
    private val url: String,
    private val callback: WebViewCallback,
) : Dialog(activity) {

    interface WebViewCallback {
        fun onHtmlReceived(html: String): Boolean
        fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)
        fun onDialogClosed()
        fun onPageFinished(view: WebView, url: String): Boolean
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_dialog)
        // Every dismissal reports onDialogClosed, whether the user or code closes the dialog.
        setOnDismissListener { callback.onDialogClosed() }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // The callback's answer goes straight back to the WebView: true stops the WebView from
            // loading the URL, and false lets it load.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                callback.shouldOverrideUrlLoading(view, request.url.toString())

            override fun onPageFinished(view: WebView, url: String) {
                callback.onPageFinished(view, url)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Errors from images, scripts and other subresources are dropped, so only a
                // failure of the page itself reaches the callback.
                if (request.isForMainFrame) {
                    callback.onReceivedError(view, error.errorCode, error.description.toString(), request.url.toString())
                }
            }
        }
        // Loading starts only after the client is attached, so the events of the first page
        // already reach the callback.
        webView.loadUrl(url)
    }
}
