package com.pritelor.okta.activity

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import oauth.OktaAuthFlow
import app.sync.AttendeeSyncManager

/**
 * Used to handle browser based
 * authentication flows
 */
class BrowserAuthenticationActivity: AppCompatActivity() {
    lateinit var serviceConnection: CustomTabsServiceConnection
    lateinit var customTabsIntent: CustomTabsIntent

    var authBuilder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()

    // don't forget to keep track of when it starts and whether it
    // has been successful.
    private var authorizationStarted = false
    /**
     * Null means no redirect has arrived; true is set only once a redirect is handed to the API.
     */
    private var authorizationResult: Boolean? = null
    /**
     * Null when no request exists; onCreate then finishes the activity.
     */
    private var authUrl: String? = ""

    companion object

    /**
     * Throws at construction if the attendee sync manager is not an OktaAuthFlow.
     */
    private val attendeeApi = AttendeeSyncManager.getInstance() as OktaAuthFlow

    fun openCustomTab() {
        // Clear-top keeps a redirect back to this activity from stacking a new copy.
        customTabsIntent.intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        // here we open the auth url
        customTabsIntent.launchUrl(this, Uri.parse(authUrl))
        // Set after launch so onResume and rotation do not open the browser a second time.
        authorizationStarted = true
    }
    @SuppressLint("QueryPermissionsNeeded")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        savedInstanceState?.let {
            // Restored so a rotation during login does not restart the flow.
            authorizationStarted = it.getBoolean("authorizationStarted", false)
        }

        authUrl = OktaAuthFlow.getLastRequest()?.authorizationUrl

        if (authUrl == null) {
            // Without an authorization URL there is nothing to open.
            finish()
        }
    }

    override fun onDestroy() {
        // If the screen is not being rotated and wasn't
        // successfully authorized, report cancel.
        if (!isChangingConfigurations && authorizationResult != true) {
            // Reports a null or false result as a cancelled login; rotation is skipped because the
            // activity is recreated.
            attendeeApi.onFinishWebLoginDialog(authorizationResult)
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        // check if we have started the authorization already
        // don't do anything if we have
        if (!authorizationStarted) {
            customTabsIntent = authBuilder
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .build()

            // bind the custom tab useful for avoiding middle pages
            serviceConnection = object : CustomTabsServiceConnection() {
                override fun onCustomTabsServiceConnected(
                    name: ComponentName,
                    client: CustomTabsClient
                ) {
                    // Warms up the browser and needs a session; without one the activity closes.
                    client.warmup(0L)
                    val session = client.newSession(null)

                    if (session != null) {
                        // The session is set on the builder, but customTabsIntent was already
                        // built without it.
                        authBuilder.setSession(session)
                        openCustomTab()
                    } else {
                        finish()
                    }
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    // do nothing
                }
            }

            val packageName =
                intent.getStringExtra("external_browser_package_name")

            // this can be null
            // allowing the browser chooser
            val success = CustomTabsClient.bindCustomTabsService(
                this,
                packageName,
                serviceConnection
            )

            // When no custom tabs service can be bound, the tab opens without warmup or session.
            if (!success) {
                // no service connection
                // just open without the service
                openCustomTab()
            }
        }

        // if we don't have the intent data and we have started
        // then no authorization has happened
        if (intent.data == null && authorizationStarted) {
            // finish because we have nothing to report
            finish()
        }
    }

    // when redirected the intent will be parsed
    // call the api with success callback after passing the result
    private fun handleIntent(intent: Intent?) {
        // When the intent or its data is null, this becomes the text "null".
        val result = intent?.data.toString()
        val authRequest = OktaAuthFlow.getLastRequest()
        val authService = OktaAuthFlow.getLastService()

        if (authRequest != null && authService != null) {
            // Marked true before finish so onDestroy does not report a cancel.
            authorizationResult = true

            // this will handle the redirect
            // the access token etc will be retrieved
            attendeeApi.handleRedirect(
                authRequest,
                authService,
                result
            )
        }

        // Finishes whether or not a request and service were available.
        finish()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // we need to store state when rotating to not launch
        // the authorization again.
        outState.putBoolean("authorizationStarted", authorizationStarted)
    }
}
