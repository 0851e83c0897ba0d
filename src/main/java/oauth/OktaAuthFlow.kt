/*
 * Runs an OAuth 2.0 sign-in and then signs in to the proxy attendee API with the resulting ID
 * token. Control goes from startLogin to either a Custom Tabs browser (launchBrowserAuth) or an
 * in-app web dialog (startWebLogin). In the dialog path, OktaWebViewClient catches the callback
 * redirect and passes it to handleRedirect, which uses the code-exchange or implicit path. Tokens
 * are then stored in SyncPrefs, and authorizeInProxyAPI and onInProxyAuthResult lead to
 * onFinishWebLoginDialog, which reports to the registered listeners. The loginInProgress flag
 * blocks overlapping logins, and clearTokens removes the whole set of stored token keys.
 */
package oauth

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Base64
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.adapter.BooleanCallback
import client.HttpClient
import client.HttpClientBuilder
import com.pritelor.okta.activity.BrowserAuthenticationActivity
import com.github.scribejava.apis.openid.OpenIdOAuth2AccessToken
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.exceptions.OAuthException
import com.github.scribejava.core.model.OAuth2AccessToken
import com.github.scribejava.core.model.OAuth2AccessTokenErrorResponse
import com.github.scribejava.core.model.OAuth2Authorization
import com.github.scribejava.core.oauth.AccessTokenRequestParams
import com.github.scribejava.core.oauth.OAuth20Service
import com.google.gson.Gson
import ui.feedback.FeedbackFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import proxy.auth.ProxyAttendeeApi
import validation.ValidationException
import app.sync.AttendeeSyncManager
import app.sync.SyncPrefs
import token.IdTokenValidator
import token.TokenClient
import token.TokenException
import app.ui.DialogFactory
import app.util.AppUtils
import app.util.Logger
import webview.WebDialog
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashSet
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Most steps are open hooks for subclasses. The activity and dialogs are held through
 * WeakReference, so the flow does not keep a destroyed activity alive.
 */
open class OktaAuthFlow(
    val settings: OAuthSettings,
    private val context: Context)
    : ProxyAttendeeApi() {

    /**
     * Lives at class level, so all instances share it. Each launchBrowserAuth call overwrites both
     * values, and nothing in this class clears them.
     */
    companion object {
        private var currentRequest: OktaRequest? = null
        private var currentService: OAuth20Service? = null

        fun getLastRequest(): OktaRequest? {
            return currentRequest
        }

        fun getLastService(): OAuth20Service? {
            return currentService
        }
    }

    /**
     * startLogin sets this to true. While it is true, later startLogin calls return at once. Only
     * onFinishWebLoginDialog and onLoginSuccess reset it.
     */
    private var loginInProgress = false
    /**
     * Because this is a set, adding the same callback twice registers it once. It is cleared only
     * after a true result, so after a failure or a null (cancel) result the listeners stay and are
     * called again at the next finish.
     */
    private val finishListeners: HashSet<BooleanCallback> = HashSet()
    /**
     * Replaced on every requestAuthentication and startLogin call. Every dialog is built from
     * whatever this holds at that moment.
     */
    protected var activityRef: WeakReference<FragmentActivity> = WeakReference(null)
        private set
    private var loadingDialogRef: WeakReference<DialogFragment> = WeakReference(null)
    private var authDialogRef: WeakReference<OAuthWebActivity> = WeakReference(null)

    /**
     * Each collaborator is built on first access through the open getters near the end of the
     * class. httpClient reads config, and idTokenValidator reads httpClient, so the first
     * validation builds all three.
     */
    private val configLazy = lazy { OktaConfig() }
    private val tokenClientLazy: Lazy<TokenClient> = lazy {
        TokenClient(settings)
    }
    private val browserTabsLazy = lazy { OauthPolicyHolder() }
    private val authFlowLazy = lazy {
        TokenRefreshManager(
            context,
            this
        )
    }
    private val httpClientLazy = lazy {
        HttpClientBuilder()
            .baseUrl(settings.baseUrl)
            .idParams(config.idParams())
            .clientId(settings.clientId)
            .build()
    }
    private val idTokenValidatorLazy = lazy { IdTokenValidator(httpClient, config) }
    /**
     * Reads config.showsLoginErrors once, on first use. Later changes to the config are not seen.
     */
    private val errorDialogLazy = lazy { config.showsLoginErrors }


    /**
     * Wipes the local tokens, the sync instances and the cookies before the superclass logout
     * runs.
     */
    override fun logout() {
        clearSession()
        super.logout()
    }

    /**
     * The listener is registered before the login starts. If a login is already running,
     * startLogin returns early, but this listener still receives that running login's result. A
     * fresh random UUID string is passed on every call.
     */
    override fun requestAuthentication(activity: FragmentActivity, onFinishListener: BooleanCallback) {
        activityRef = WeakReference(activity)
        finishListeners.add(onFinishListener)

        val oauthRequestConfig = OAuthTokenRequestFactory(
            OauthEndpoints(settings),
            settings.clientId,
            settings.clientSecret,
            settings.redirectUri,
            settings.scope,
            UUID.randomUUID().toString(),
            settings.responseType,
            null,
            null,
            null,
            getAdditionalParams()
        )

        startLogin(
            activity, oauthRequestConfig
        )
    }

    /**
     * A blank stored refresh token (the "" default) means none is saved. With a token, the refresh
     * runs through authFlow: success always reports true, and failure reports false only when
     * refresh is true. Without a token, false is reported only for a non-null callback with
     * refresh set. Example: refresh=false and a failed refresh lead to no callback at all.
     */
    override fun notifyFalseIfNotNull(callback: BooleanCallback?, refresh: Boolean) {
        val oktaRefreshToken = SyncPrefs.getPreference("oauth_refresh_token", "") as String

        if (oktaRefreshToken.isNotBlank()) {
            try {
                authFlow.synchronizedRefresh { success -> notifyLoginResult(callback, refresh, success) }
            } catch (e: RuntimeException) {
                getCallback()?.onResult(false)
            }
        } else if (callback != null && refresh) {
            callback.onResult(false)
        }

    }

    /**
     * Returns true when either this class's expiry check or the superclass's check reports the
     * token as expired.
     */
    override fun canSync(): Boolean {
        return isTokenExpired() || super.isTokenExpired()
    }

    @Suppress("UNCHECKED_CAST")
    open fun getAdditionalParams(): Map<String, String>? {
        // An empty JSON object has length 0, so it gives null instead of an empty map.
        val jsonObject = settings.additionalParameters?.takeIf { it.length() >= 1 }

        return jsonObject?.toString()?.let {
            try {
                // The erased cast only checks that the result is a Map, so values are not checked.
                // Gson turns numeric JSON values into Double. Any parse error is logged and gives
                // null.
                Gson().fromJson(it, Map::class.java) as? Map<String, String>
            } catch (e: Exception) {
                Logger.debug("OktaAttendeeApi", "Error parsing additionalParams: ${e}")
                null
            }
        }
    }


    /**
     * Only URLs that start with service.callback are parsed. Any other URL gives null, and
     * handleAuthorizationCode treats null as a failure.
     */
    protected open fun authorizeFromUrl(service: OAuth20Service, url: String): OAuth2Authorization? {
        val redirectUrl = service.callback

        return if (url.startsWith(redirectUrl)) {
            service.extractAuthorization(url)
        } else {
            null
        }
    }


    /**
     * Lists every activity that handles a browsable http VIEW intent. It keeps those whose package
     * also resolves a Custom Tabs service. If the default browser is among them, only its entries
     * are returned; otherwise all the others are. Example: default A lacks Custom Tabs, while B
     * and C have it, so the result is [B, C]. If A had it, the result would be [A]. The list is
     * empty only when no browser offers Custom Tabs.
     */
    fun getCustomTabsBrowsers(): ArrayList<ResolveInfo> {
        val packageManager = context.packageManager
        val webIntent = Intent()
            .setAction(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.fromParts("http", "", null))

        val queryIntentActivities = packageManager.queryIntentActivities(
            webIntent,
            PackageManager.MATCH_ALL
        )

        // Browsers that offer a Custom Tabs service
        val resolvedCustomTabsPackages = queryIntentActivities
            .filter { ri ->
                val action = "android.support.customtabs.action.CustomTabsService"
                val serviceIntent = Intent()
                    .setAction(action)
                    .setPackage(ri.activityInfo.packageName)
                packageManager.resolveService(serviceIntent, 0) != null
            }
            .toCollection(ArrayList())

        val defaultBrowserInfo = packageManager.resolveActivity(
            webIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        val (defaultCustomTabs, otherCustomTabs) = resolvedCustomTabsPackages.partition { ri ->
            ri.activityInfo.packageName == defaultBrowserInfo?.activityInfo?.packageName
        }

        // The default browser comes first when it supports Custom Tabs
        return (defaultCustomTabs.toCollection(ArrayList())).run {
            if (isEmpty()) otherCustomTabs.toCollection(ArrayList())
            else this
        }
    }


    /**
     * Reads the JWT payload, which is the second dot-separated part, decoded as URL-safe Base64,
     * and converts its exp seconds to milliseconds. Example: exp=1700000000 gives 1700000000000.
     * Any failure gives null, and saveTokens then leaves the ID-token expiry unset. A token with
     * fewer than three parts returns null without logging.
     */
    open fun getOAuthIdTokenExpiry(idToken: String): Long? {
        return try {
            val parts = idToken.split('.')
            if (parts.size < 3) {
                return null
            }
            val payloadBase64 = parts[1]
            val payloadBytes = Base64.decode(payloadBase64, Base64.URL_SAFE)
            val payloadJson = String(payloadBytes, Charsets.UTF_8)
            val payload = JSONObject(payloadJson)
            val expSeconds = payload.getLong("exp")
            TimeUnit.SECONDS.toMillis(expSeconds)
        } catch (e: Exception) {
            Logger.error(
                "OktaAttendeeApi",
                "getOAuthIdTokenExpiry failed to parse exp claim from token"
            )
            null
        }
    }

    /**
     * The nonce is checked only when a request is given. A nonce mismatch is logged and rethrown.
     * A missing id_token, an unparsable raw response, or a JSONException thrown by validateNonce
     * all fall back to the access token.
     */
    open fun extractIdToken(request: OktaRequest?, response: OAuth2AccessToken): String {
        return try {
            val responseJson = JSONObject(response.rawResponse)
            responseJson.getString("id_token").apply {
                if (request != null && !validateNonce(this, request.nonce)) throw ValidationException("Failed to validate nonce")
            }
        } catch (e: ValidationException) {
            Logger.info("OktaAttendeeApi", e.message)
            throw e
        } catch (e: JSONException) {
            response.accessToken
        }
    }

    /**
     * The prefix match ignores case, and "error" may appear anywhere in the URL. With a null
     * redirectUri the prefix is "", so any URL containing "error" matches.
     */
    protected open fun isErrorRedirect(url: String): Boolean {
        return url.startsWith(settings.redirectUri ?: "", true) && url.contains("error")
    }

    /**
     * Compares by equality. A payload without a nonce gives null, so a null expected nonce matches
     * it. Bad Base64 or JSON throws IllegalArgumentException or JSONException instead of returning
     * false.
     */
    fun validateNonce(idToken: String, nonce: String?): Boolean {
        val parts = idToken.split('.')
        if (parts.size < 3) {
            return false
        }
        val payloadBase64 = parts[1]
        val payloadBytes = Base64.decode(payloadBase64, Base64.URL_SAFE)
        val payloadJson = String(payloadBytes, Charsets.UTF_8)
        val payload = JSONObject(payloadJson)
        val idTokenNonce = payload.optString("nonce", null)
        return idTokenNonce == nonce
    }

    /**
     * The success value has three states: true, false, or null, where null is what cancel paths
     * pass. Every listener hears every result. Any result other than true clears the session, and
     * the error dialog appears only when showError is set and the message is non-empty.
     */
    @Synchronized
    open fun onFinishWebLoginDialog(
        success: Boolean?,
        showError: Boolean = false,
        errorMessage: String? = ""
    ) {
        loginInProgress = false
        dismissLoadingDialog()

        finishListeners.forEach { listener ->
            listener.onResult(success)
        }

        if (success == true) {
            finishListeners.clear()
        }

        if (success != true) {
            if (showError && !errorMessage.isNullOrEmpty()) {
                AppUtils.runOnMainThread {
                    showErrorDialog(this, errorMessage)
                }
            }
            clearSession()
        }
    }

    /**
     * Shows the retry dialog on the main thread, then finishes as a failure, which also clears the
     * session.
     */
    protected open fun onAuthError(e: Throwable) {
        AppUtils.runOnMainThread { showRetryDialog(this) }
        Logger.debug("OktaAttendeeApi", e.message)
        onFinishWebLoginDialog(false)
    }

    /**
     * The ID-token expiry takes priority whenever it is stored. Example: the ID expiry is 0, so
     * the access expiry is used. If that is also 0, which saveTokens writes when expires_in is
     * absent, the token counts as expired because 0 is below the current time.
     */
    override fun isTokenExpired(): Boolean {
        val accessTokenExpiry = SyncPrefs.getPreference("oauth_access_token_expires", 0L) as Long
        val idTokenExpiry = SyncPrefs.getPreference("oauth_id_token_expires", 0L) as Long
        return if (idTokenExpiry != 0L) {
            idTokenExpiry < System.currentTimeMillis()
        } else {
            accessTokenExpiry < System.currentTimeMillis()
        }
    }

    /**
     * A missing error_description gives "", so the result is false. The result is true only when
     * the parameter contains that fixed code.
     */
    fun hasErrorDescription(url: String): Boolean {
        val uri = Uri.parse(url)
        val errorDescription = uri.getQueryParameter("error_description") ?: ""
        return errorDescription.contains("AADB2C90118")
    }

    /**
     * The request and service are stored in the companion before the activity is started, so they
     * are already set when it starts. The intent is started through activityRef, not through the
     * activity parameter.
     */
    protected open fun launchBrowserAuth(
        activity: Activity,
        service: OAuth20Service,
        browserPackageName: String
    ) {
        currentRequest = createRequest(service)
        currentService = service

        val intent = Intent(activity, BrowserAuthenticationActivity::class.java).apply {
            putExtra("external_browser_package_name", browserPackageName)
        }
        activityRef.get()?.startActivity(intent)
    }

    /**
     * The request, including its nonce and PKCE data, is created on the calling thread. The dialog
     * is shown on the main thread.
     */
    protected open fun startWebLogin(service: OAuth20Service) {
        val request = createRequest(service)

        AppUtils.runOnMainThread {
            showAuthDialog(this, request, service)
        }
    }

    /**
     * The default ignores both arguments and only shows the settings' login error message.
     */
    protected open fun onServiceError(service: OAuth20Service, url: String) {
        failureMessage()
    }

    protected open fun handleAuthorizationCode(
        request: OktaRequest,
        service: OAuth20Service,
        responseUrl: String
    ) {
        // A state mismatch between the service and the redirect is treated like a missing
        // authorization: it shows a message and finishes with false.
        val authorization = authorizeFromUrl(service, responseUrl)
        if (authorization == null || !isServiceMatching(service, authorization)) {
            onServiceError(service, responseUrl)
            onFinishWebLoginDialog(false)
            return
        }

        // Returns Unit after showing the message and finishing with false when the redirect
        // carries no code.
        val code = authorization.code ?: return failureMessage().also { onFinishWebLoginDialog(false) }

        // The loading dialog stays up until onFinishWebLoginDialog dismisses it.
        showLoadingState()

        coroutineScope.launch {
            var tokenResponse: OAuth2AccessToken? = null
            try {
                tokenResponse = withContext(Dispatchers.IO) {
                    // The code exchange runs on the IO dispatcher. The PKCE verifier is null when
                    // PKCE is off.
                    service.getAccessToken(AccessTokenRequestParams.create(code).pkceCodeVerifier(request.pkce?.codeVerifier))
                }
            } catch (e: OAuth2AccessTokenErrorResponse) {
                onServiceError(service, responseUrl)
                onAuthError(e)
            } catch (e: IOException) {
                onServiceError(service, responseUrl)
                onFinishWebLoginDialog(false)
            }

            if (tokenResponse != null) {
                try {
                    // The nonce is validated before anything is stored. The proxy login then
                    // receives an empty username and the ID token, or the access token when there
                    // is no ID token.
                    val idToken = extractIdToken(request, tokenResponse)
                    saveTokens(request, tokenResponse)
                    authorizeInProxyAPI("", idToken)
                } catch (e: ValidationException) {
                    onServiceError(service, responseUrl)
                    onFinishWebLoginDialog(false)
                }
            }
        }
    }

    /**
     * Resets the in-progress flag, wipes the session, and starts a new login with a freshly built
     * service. This happens only when the activity still exists and is not finishing. The retry
     * buttons and the error dialog's OK button lead here.
     */
    protected open fun onLoginSuccess() {
        loginInProgress = false
        clearSession()

        val loginActivity = activityRef.get()
        if (loginActivity != null && !loginActivity.isFinishing) {
            startLogin(loginActivity, createOAuthService())
        }
    }

    /**
     * A parse failure shows the retry dialog and finishes with false before any coroutine starts.
     */
    protected open fun handleImplicitResponse(request: OktaRequest, responseUrl: String) {
        val tokenResponse = try {
            tokenClient.parseToken(responseUrl)
        } catch (e: OAuthException) {
            onAuthError(e)
            return
        }

        coroutineScope.launch {
            handleAccessToken(request, tokenResponse)
        }
    }

    open fun handleRedirect(request: OktaRequest, service: OAuth20Service, responseUrl: String) {
        // This is a substring check. Example: "code id_token" takes the code path, while "id_token
        // token" takes the implicit path.
        if (service.responseType.contains("code")) {
            handleAuthorizationCode(request, service, responseUrl)
        } else {
            handleImplicitResponse(request, responseUrl)
        }
    }

    /**
     * The validator's result is stored first. saveTokens then writes oauth_id_token again from
     * openIdToken, so the stored value ends up as the response's token. A ValidationException or
     * TokenException leads to onAuthError, and nothing more is saved.
     */
    protected open fun handleAccessToken(oktaRequest: OktaRequest, accessToken: OAuth2AccessToken) {
        val idToken = (accessToken as OpenIdOAuth2AccessToken).openIdToken

        try {
            val validatedToken = idTokenValidator.validate(oktaRequest, accessToken)

            SyncPrefs.setUserData("oauth_id_token", validatedToken)
            saveTokens(oktaRequest, accessToken)

            authorizeInProxyAPI(username = "", password = idToken)

        } catch (e: ValidationException) {
            Logger.info("OktaAttendeeApi", e.message)
            onAuthError(e)
        } catch (e: TokenException) {
            onAuthError(e)
        }
    }

    /**
     * The expiry is the current time plus expires_in seconds. Example: 3600 at time T gives
     * T+3600000 ms. A missing expires_in stores 0, which isTokenExpired treats as expired. A
     * response without a refresh token keeps the one already stored.
     */
    open fun saveTokens(request: OktaRequest?, response: OAuth2AccessToken) {
        val expiresIn = response.expiresIn
        val accessTokenExpiry =
            expiresIn?.let { System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(it.toLong()) }
                ?: 0L

        SyncPrefs.setUserData("oauth_access_token", response.accessToken)
        response.refreshToken?.let {
            SyncPrefs.setUserData("oauth_refresh_token", it)
        }
        SyncPrefs.putPreference("oauth_access_token_expires", accessTokenExpiry)

        // Only OpenId responses get an ID-token expiry. For other responses, the id_token is read
        // from the raw JSON, and a failure is only logged.
        if (response is OpenIdOAuth2AccessToken) {
            SyncPrefs.setUserData("oauth_id_token", response.openIdToken)
            val idTokenExpiry = getOAuthIdTokenExpiry(response.openIdToken)
            if (idTokenExpiry != null) {
                SyncPrefs.putPreference("oauth_id_token_expires", idTokenExpiry)
            }
        } else {
            try {
                val responseJson = JSONObject(response.rawResponse)
                val idToken = responseJson.getString("id_token")
                SyncPrefs.setUserData("oauth_id_token", idToken)
            } catch (e: JSONException) {
                Logger.error("OktaAttendeeApi", "Failed to extract and save ID token from response")
            }
        }
    }

    /**
     * Matches when the URL contains a non-blank cancelUrl anywhere, or when isErrorRedirect
     * matches.
     */
    protected open fun isRedirectUrl(url: String): Boolean {
        val redirectUrl = settings.cancelUrl
        return (redirectUrl != null && redirectUrl.isNotBlank() && url.contains(redirectUrl)) || isErrorRedirect(
            url
        )
    }

    /**
     * A nonce is generated only for response types containing "token" or a default scope
     * containing "openid". The rest of the work matches buildRequest.
     */
    protected open fun createRequest(service: OAuth20Service): OktaRequest {
        val responseType = service.responseType
        var nonce: String? = null

        if (responseType.contains("token") || service.defaultScope.contains("openid")) {
            nonce = StateGenerator().generateState()
        }

        // The nonce and state overwrite any keys of the same name in the additional parameters.
        val params = getAdditionalParams()?.toMutableMap() ?: mutableMapOf()
        nonce?.let { params["nonce"] = it }
        service.state?.let { params["state"] = it }

        return if (config.isPkceEnabled) {
            // initPKCE creates the verifier and challenge. The verifier stays in pkce and is sent
            // later in the code exchange.
            val pkceUrl = service.createAuthorizationUrlBuilder().additionalParams(params).initPKCE()
            OktaRequest(pkceUrl.build(), nonce, pkceUrl.pkce)
        } else {
            OktaRequest(service.getAuthorizationUrl(params), nonce)
        }
    }

    /**
     * Used to restart authorization with the existing nonce, so the later nonce check still
     * matches the first request.
     */
    fun buildRequest(service: OAuth20Service, oAuthNonce: String?): OktaRequest {
        val params = getAdditionalParams()?.toMutableMap() ?: mutableMapOf()
        oAuthNonce?.let { params["nonce"] = it }
        service.state?.let { params["state"] = it }

        return if (config.isPkceEnabled) {
            val pkceUrl = service.createAuthorizationUrlBuilder().additionalParams(params).initPKCE()
            OktaRequest(pkceUrl.build(), oAuthNonce, pkceUrl.pkce)
        } else {
            OktaRequest(service.getAuthorizationUrl(params), oAuthNonce)
        }
    }

    /**
     * Tokens are removed first, then the sync instances are dropped, then the cookies, and
     * onLogoutCleanup runs last.
     */
    protected open fun clearSession() {
        clearTokens()
        AttendeeSyncManager.clearInstances()
        clearCookies()
        onLogoutCleanup()
    }

    protected open fun clearTokens() {
        SyncPrefs.removePreference("oauth_access_token")
        SyncPrefs.removePreference("oauth_refresh_token")
        SyncPrefs.removePreference("oauth_access_token_expires")
        SyncPrefs.removePreference("oauth_id_token")
        SyncPrefs.removePreference("oauth_id_token_expires")
        SyncPrefs.removePreference("external_user_id")
        SyncPrefs.removePreference("external_token")
        SyncPrefs.removePreference("Sync_refresh_token")
    }

    protected open fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        // The removal runs asynchronously, and passing null means there is no completion callback.
        cookieManager.removeAllCookies(null);
    }


    protected open fun startLogin(activity: Activity, service: OAuth20Service) {
        // activityRef is updated even when the guard below rejects the call, so dialogs for a
        // running login use the newest activity. The cast throws if the activity is not a
        // FragmentActivity.
        activityRef = WeakReference(activity as FragmentActivity)

        if (loginInProgress) return
        loginInProgress = true

        // Resets to the normal policy, undoing a forgot-password switch left from an earlier
        // attempt.
        if (browserTabsState.isPolicyConfigured()) {
            browserTabsState.setOauthPolicy(config.b2cPolicy)
        }

        if (config.isLoginWithExternalBrowser) {
            val browsers = getCustomTabsBrowsers()

            if (browsers.isEmpty()) {
                startWebLogin(service)
                return
            }

            // The first entry is the default browser whenever that browser supports Custom Tabs.
            // With no browser, or no package name, login falls back to the web dialog.
            val packageName = browsers[0].activityInfo?.packageName

            if (packageName == null) {
                startWebLogin(service)
                return
            }

            launchBrowserAuth(activity, service, packageName)
        } else {
            startWebLogin(service)
        }
    }

    protected open fun showLoadingState() {
        AppUtils.runOnMainThread {
            showLoadingDialog()
        }
    }

    protected open fun dismissLoadingDialog() {
        AppUtils.runOnMainThread {
            hideLoadingDialog()
        }
    }


    /**
     * Compares the service state with the redirect state. Two null states count as a match.
     */
    protected open fun isServiceMatching(service: OAuth20Service, code: OAuth2Authorization): Boolean {
        return service.state == code.state
    }

    protected open fun failureMessage(errorMessage: String = settings.loginErrorMessage) {
        AppUtils.runOnMainThread { showLogMessage(errorMessage) }
    }

    private fun showLogMessage(errorMessage: String) {
        FeedbackFactory.fromDefaultController().setText(errorMessage).show()
    }


    protected open fun createWebViewCallback(
        oktaRequest: OktaRequest, service: OAuth20Service
    ): WebDialog.WebViewCallback {
        // Subclasses can return a different callback. The default ties the dialog to this flow.
        return OktaWebViewClient(oktaRequest, service, this)
    }

    protected open fun createOAuthService(): OAuth20Service {
        // Builds a new service from the settings on every call, so each restarted login starts
        // with fresh service state.
        return OAuthRequestConfig(settings).build(getApi())
    }

    protected open fun getApi(): DefaultApi20 {
        return OauthEndpoints(settings)
    }

    /**
     * Watches the web dialog's navigation. The handled flag lets the callback redirect be
     * processed once, and later callback URLs are not intercepted.
     */
    class OktaWebViewClient(
        private var request: OktaRequest, private val service: OAuth20Service, private val flow: OktaAuthFlow
    ) : WebDialog.WebViewCallback {

        private var handled = false

        override fun onHtmlReceived(html: String): Boolean {
            return false
        }

        /**
         * Any page load error shows a blocking dialog. Retry restarts the login through
         * onLoginSuccess, and Cancel finishes with null.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            AlertDialog.Builder(flow.activityRef.get())
                .setMessage(R.string.error_message)
                .setPositiveButton(R.string.retry) { _, _ -> onRetryClicked(flow) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onCancelClicked(flow) }
                .setCancelable(false)
                .show()
        }

        /**
         * Closing the dialog restarts the login when direct login is allowed. Otherwise it
         * finishes with null, which the listeners receive.
         */
        override fun onDialogClosed() {
            if (flow.isDirectLoginAllowed()) {
                flow.onLoginSuccess()
            } else {
                flow.onFinishWebLoginDialog(null)
            }
        }

        override fun onPageFinished(view: WebView, url: String): Boolean {
            return false
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Only the first URL that starts with the callback marks the flow as handled. Once
            // handled is true, this step always yields false.
            handled = if (!handled) {
                url.startsWith(service.callback)
            } else {
                false
            }

            // The cancel and error redirects are checked before the callback handling, so a URL
            // that is both the callback and an error redirect counts as cancel or error.
            if (flow.isRedirectUrl(url)) {
                handled = true

                if (flow.isDirectLoginAllowed()) {
                    flow.onLoginSuccess()
                } else {
                    flow.onFinishWebLoginDialog(null)
                }
            } else if (handled) {
                // Switch policy and restart the authorization with the same nonce
                if (flow.browserTabsState.isPolicyConfigured() && flow.hasErrorDescription(url)) {
                    handled = false
                    flow.browserTabsState.setOauthPolicy(flow.config.b2cForgotPasswordPolicy)
                    val oAuthNonce = request.nonce
                    request = flow.buildRequest(service, oAuthNonce)
                    view.loadUrl(request.authorizationUrl)
                } else {
                    // Stopping the load and returning true keep the WebView from loading the
                    // callback URL itself.
                    view.stopLoading()
                    flow.handleRedirect(
                        request, service, url
                    )
                }
            }

            return handled
        }

        private fun onRetryClicked(flow: OktaAuthFlow) {
            flow.onLoginSuccess()
        }

        private fun onCancelClicked(flow: OktaAuthFlow) {
            flow.onFinishWebLoginDialog(null)
        }
    }

    /**
     * Dismisses only when the dialog is attached and the activity is not finishing. The reference
     * is cleared either way.
     */
    private fun hideLoadingDialog() {
        val activity = activityRef.get() ?: return
        val loadingDialog = loadingDialogRef.get()

        if (loadingDialog != null && loadingDialog.isAdded && !activity.isFinishing) {
            loadingDialog.dismiss()
        }

        loadingDialogRef.clear()
    }

    private fun showLoadingDialog() {
        val activity = activityRef.get() ?: return

        // 0 selects the spinner style
        val loadingDialog = DialogFactory.newMessageDialog(activity.getString(R.string.loading), 0)
        loadingDialog.isCancelable = false

        try {
            // Showing after the activity's state is saved throws IllegalStateException, which is
            // logged and ignored. The reference is stored anyway.
            loadingDialog.show(activity.supportFragmentManager, null)
        } catch (e: IllegalStateException) {
            Logger.debug("OktaAttendeeApi", e.message)
        }

        loadingDialogRef = WeakReference(loadingDialog)
    }

    /**
     * Example: success=null with notifyFailure=true reports false, and with notifyFailure=false
     * nothing is reported.
     */
    private fun notifyLoginResult(
        callback: BooleanCallback?, notifyFailure: Boolean, success: Boolean?
    ) {
        when {
            success == true -> callback?.onResult(true)
            notifyFailure && callback != null -> callback.onResult(false)
            else -> {}
        }
    }

    private fun showAuthDialog(
        flow: OktaAuthFlow, request: OktaRequest, service: OAuth20Service
    ) {
        // Without an activity, nothing is shown.
        val activity = flow.activityRef.get() ?: return
        val dialog = OAuthWebActivity(
            activity, request.authorizationUrl, flow.createWebViewCallback(request, service)
        )
        flow.authDialogRef = WeakReference(dialog)
        dialog.show()
    }

    /**
     * Pressing OK restarts the login through onLoginSuccess.
     */
    private fun showErrorDialog(
        flow: OktaAuthFlow, errorMessage: String?
    ) {
        AlertDialog.Builder(flow.activityRef.get())
            .setMessage(errorMessage)
            .setPositiveButton(R.string.ok) { _, _ -> onRetryConfirmed(flow) }
            .setCancelable(false)
            .create()
            .show()
    }

    /**
     * The dialog only informs the user. Its button does nothing beyond dismissing it.
     */
    private fun showRetryDialog(
        flow: OktaAuthFlow
    ) {
        AlertDialog.Builder(flow.activityRef.get())
            .setTitle(flow.config.invalidLoginTitle)
            .setMessage(flow.config.invalidLoginMessage)
            .setNeutralButton(flow.config.invalidLoginButton) { _, _ -> noOp() }
            .create()
            .show()
    }

    private fun onRetryConfirmed(
        flow: OktaAuthFlow
    ) {
        flow.onLoginSuccess()
    }

    private fun noOp() {
    }

    /**
     * The open getters let subclasses swap collaborators. By default they return the lazies
     * declared above.
     */
    protected open val config: OktaConfig
        get() = configLazy.value
    protected open val httpClient: HttpClient
        get() = httpClientLazy.value
    protected open val browserTabsState: OauthPolicyHolder
        get() = browserTabsLazy.value
    protected open val authFlow: TokenRefreshManager
        get() = authFlowLazy.value
    protected open val tokenClient: TokenClient
        get() = tokenClientLazy.value
    protected open val idTokenValidator: IdTokenValidator
        get() = idTokenValidatorLazy.value

    protected open fun shouldShowErrorDialog(): Boolean = errorDialogLazy.value

    /**
     * With the default of false, closing or cancelling the web dialog finishes with null instead
     * of restarting the login.
     */
    protected open fun isDirectLoginAllowed(): Boolean  = false

    private fun onInProxyAuthResult(
        callback: ((Boolean?) -> Unit)?, success: Boolean, externalUserId: String?, externalToken: String?
    ) {
        // On success, the external id and token are stored, and the session check decides the
        // final result and message. On failure, the tokens are cleared, the flow finishes with
        // false, and the callback gets false.
        if (success) {
            SyncPrefs.setUserData("external_user_id", externalUserId)
            SyncPrefs.setUserData("external_token", externalToken)

            checkSessionAllowedWithMessage { b, message -> onAuthResult(callback, b, message) }
        } else {
            clearTokens()
            onFinishWebLoginDialog(false)
            callback?.invoke(false)
        }
    }

    private fun onAuthResult(
        listener: ((Boolean?) -> Unit)?, success: Boolean?, message: String?
    ) {
        // The session-check message is shown only when login error dialogs are enabled in the
        // config.
        if (!shouldShowErrorDialog()) {
            onFinishWebLoginDialog(success)
        } else {
            onFinishWebLoginDialog(success, true, message)
        }

        listener?.invoke(success)
    }

    /**
     * The external user id and token arrive in onInProxyAuthResult along with the success flag.
     */
    fun authorizeInProxyAPI(
        username: String, password: String, callback: ((Boolean?) -> Unit)? = null
    ) {
        loginWithExternal(context, username, password) { b, id, token ->
            onInProxyAuthResult(callback, b, id, token)
        }
    }
}
