/*
 * Shows the terms of service from a bundled HTML page and records the user's choice. onCreate
 * fetches the use case from the TermsOfServiceScreen module, reads the more-info URI, and prepares
 * a Custom Tabs intent plus a pre-warmed Chrome service connection. onActivityCreated then gives
 * that intent to the WebView client, so links leaving the local page open in a custom tab.
 * Agreeing stores acceptance and moves on to the navigation redirect or goes back. Disagreeing
 * revokes acceptance and closes the task's activities, and back does the same closing while
 * acceptance is still needed.
 */
package terms

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.core.content.ContextCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import app.bus.EventBus
import app.permission2.NotificationPermissionHelper
import app.resources.ResourceIds
import app.resources.ResourceIds2
import app.resources.ResourceIdsOne
import app.resources.StringIds
import app.ui2.LifecycleFragment
import analytics.Nav
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Loader

class TermsOfServiceFragment : LifecycleFragment() {

    private lateinit var webView: WebView
    private lateinit var btnAgree: Button
    private lateinit var btnDisagree: Button
    private lateinit var customTabsIntent: CustomTabsIntent
    private lateinit var tosUseCase: TermsOfServiceUseCase
    private lateinit var tosUri: Uri
    private var serviceConnection: TabsServiceConnection? = null

    private val pushHelper by lazy {
        NotificationPermissionHelper(1300, getString(StringIds.error_message_push_notification))
    }

    /**
     * Falls back to the terms-of-service title string when the base title is null or empty.
     */
    override fun getTitle(): CharSequence? {
            val sequence = super.getTitle()
            return if (sequence.isNullOrEmpty()) appContext.getString(StringIds.terms_of_service_title) else sequence
        }

    override fun shouldRegisterOnCreate(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(ResourceIds.fragment_tos_terms, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(ResourceIds2.webView)
        btnAgree = view.findViewById(ResourceIds2.tos_terms_button_agree)
        btnDisagree = view.findViewById(ResourceIds2.tos_terms_button_disagree)

        webView.setBackgroundColor(Color.TRANSPARENT)
        btnAgree.setOnClickListener(this::onAgreeClicked)
        btnDisagree.setOnClickListener(this::onDisagreeClicked)
    }

    /**
     * Relies on onCreate having already set customTabsIntent, since it is lateinit and read here
     * for the WebView client.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val context = requireContext()
        webView.webViewClient = TosWebViewClient(context, customTabsIntent)

        // When Safe Browsing is available, the page loads only after initialization reports
        // success. Without the feature it loads at once.
        if (WebViewFeature.isFeatureSupported(WebViewFeature.START_SAFE_BROWSING)) {
            WebViewCompat.startSafeBrowsing(appContext, this::onSafeBrowsingReady)
        } else {
            webView.loadUrl("file:///android_asset/terms_of_service/index.html")
        }

        // The permission request passes a null callback, so its outcome is not observed here.
        if (!pushHelper.isPermissionGranted()) {
            pushHelper.requestPermissionFromFragment(this, null)
        }
    }

    /**
     * A false result leaves the WebView empty, because nothing else loads the page on that path.
     */
    private fun onSafeBrowsingReady(initialized: Boolean) {
        if (initialized) {
            webView.loadUrl("file:///android_asset/terms_of_service/index.html")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tosUseCase = ProductCore.getInstance()
                .getModule(TermsOfServiceScreen::class.java)
                .createTosUseCase()
        tosUri = Uri.parse(getString(StringIds.terms_of_service_more_info_uri))

        // A blank resource value fails here, before any Custom Tabs work starts.
        if (tosUri.toString().isBlank()) {
            throw IllegalArgumentException("No value found for 'terms_of_service_more_info_uri'")
        }

        openCustomTab(tosUri)
    }

    private fun openCustomTab(tosUri: Uri) {
        val color = ContextCompat.getColor(requireContext(), ResourceIdsOne.custom_tab_toolbar_color)
        customTabsIntent = CustomTabsIntent.Builder()
                .setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(color)
                                .setNavigationBarColor(color)
                                .build()
                )
                .setShowTitle(true)
                .setUrlBarHidingEnabled(true)
                .build()
        // The connection is kept so onDestroy can unbind it. The bind targets the Chrome package
        // by name.
        serviceConnection = TabsServiceConnection(tosUri)
        CustomTabsClient.bindCustomTabsService(requireContext(), "com.android.chrome", serviceConnection!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceConnection?.let { context?.unbindService(it) }
    }

    /**
     * Returning false lets normal back handling proceed once the terms are accepted or disabled.
     * Otherwise every activity in the task is finished and the press is consumed.
     */
    override fun onBackPressed(): Boolean {

        if (!tosUseCase.needsAcceptance()) {
            return false
        }
        activity?.finishAffinity()
        return true

    }

    private fun onAgreeClicked(view: View) {
        acceptTerms()
    }

    private fun onDisagreeClicked(view: View) {
        declineTerms()
    }

    private fun declineTerms() {
        tosUseCase.revokeAcceptance()
        activity?.finishAffinity()
    }

    /**
     * Acceptance is stored and tracked before navigating. A non-blank redirect is posted as a Nav
     * event when the app is initialized. Otherwise the main activity is started with the redirect
     * as its data, and nothing starts if the fragment has no context.
     */
    private fun acceptTerms() {
        tosUseCase.recordAcceptance(tosUri)

        val redirect = navigation?.redirect?.toString()
        if (redirect.isNullOrBlank()) {
            activity?.onBackPressed()
        } else {
            if (Loader.isAppInitialized) {
                EventBus.post(Nav(Uri.parse(redirect)))
            } else {
                context?.apply {
                    val loadIntent = Intent(this, Loader.getMainActivityClass())
                    loadIntent.data = Uri.parse(redirect)
                    startActivity(loadIntent)
                }
            }
        }
    }

    /**
     * Keeps the WebView on the bundled index page. Any other URL is opened in the custom tab and
     * reported as handled, while the index URL returns false so the WebView loads it itself.
     */
    private class TosWebViewClient(private val context: Context, private val customTabsIntent: CustomTabsIntent) : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val consume = url != "file:///android_asset/terms_of_service/index.html"
            if (consume) {
                customTabsIntent.launchUrl(context, Uri.parse(url))
            }
            return consume
        }
    }

    /**
     * Once bound, warms up the browser and hints the terms URI on a new session so that opening it
     * later is faster. A null session skips the hint.
     */
    private class TabsServiceConnection(private val uri: Uri) : CustomTabsServiceConnection() {
        override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
            client.warmup(0L)
            client.newSession(null)?.mayLaunchUrl(uri, null, null)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Nothing to do here
        }
    }
}
