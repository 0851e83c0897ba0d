/*
 * Configures the Airship SDK at app start and hooks the app's own behaviour into it. Airship calls
 * createAirshipConfigOptions before takeoff, and that call also creates the push and notification
 * listeners. onAirshipReady runs afterwards and registers those listeners with the push manager.
 * It also clears the enabled privacy features when the terms of service still need acceptance.
 * Finally it swaps the default handlers of the message-center and deep-link action entries for the
 * two nested actions, which open the app's own screens from the application context.
 */
package com.pritelor.push.urbanairship

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.util.Log
import app.extensions.getScreenComponent
import app.resources.R
import app.resources.ResourceIdsTwo
import app.sync.AttendeeMessagingApi
import app.util.AppUtils
import app.util.NotificationHelper
import analytics.Nav
import com.pritelor.core.model.ProductCore
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionArguments
import com.urbanairship.actions.ActionResult
import com.urbanairship.actions.DeepLinkAction
import com.urbanairship.messagecenter.actions.MessageCenterAction
import app.ui.notify.NotificationListener
import app.ui.notify.PushListener
import com.urbanairship.push.PushMessage
import com.urbanairship.util.UriUtils
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import terms.TermsOfServiceScreen

class UAAutopilot : Autopilot() {
    /**
     * Opens a rich push message in the app's main activity instead of the SDK message center,
     * using the rich push id of the PushMessage found in the action metadata.
     */
    private class OpenMessageCenterAction : MessageCenterAction() {
        override fun perform(arguments: ActionArguments): ActionResult {
            val bundle = arguments.metadata
            // API 33 added the typed getParcelable overload. Older versions need the untyped call
            // plus a safe cast, which yields null when the stored object is not a PushMessage.
            val pushMessage =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    bundle.getParcelable(
                        "com.urbanairship.PUSH_MESSAGE",
                        PushMessage::class.java
                    )
                else
                    bundle.getParcelable<Parcelable>("com.urbanairship.PUSH_MESSAGE") as? PushMessage
              // Null when the metadata holds no push message or the push has no rich message id.
              // openRichPush then falls back to the general route.
              val id = pushMessage?.getRichPushMessageId()

            // The launch is posted to the main thread and an empty result is returned at once.
            AppUtils.runOnMainThread { openRichPush(id) }
            return ActionResult.newEmptyResult()
        }

        private fun openRichPush(id: String?) {
            val context = Controller.getAppContext()

            // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on the
            // application context, not on an Activity.
            val intent = Intent(context, Loader.getMainActivityClass()).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // If AppUtils.isNotEmpty accepts an id such as "abc", the route is /richpushmessage
            // with serial "abc". Otherwise it is /richpush.
            val navigation = if (AppUtils.isNotEmpty(id)) {
                Nav("/richpushmessage").apply { setSerial(id) }
            } else {
                Nav("/richpush")
            }

            intent.putExtra("navigation", navigation.toAndroidUri())
            context.startActivity(intent)
        }
    }

    /**
     * Opens the action's URI with an ACTION_VIEW intent. For the app's own scheme with path
     * /messages, it also starts a direct-message sync.
     */
    private class OpenDeepLinkAction : DeepLinkAction() {
        @SuppressLint("RestrictedApi")
        override fun perform(arguments: ActionArguments): ActionResult {
            val context = Controller.getAppContext()

            // UriUtils.parse is a restricted SDK API, hence the lint suppression. A null result
            // skips the launch, but the argument value is still returned as the result.
            val uri = UriUtils.parse(arguments.value.getString())
            if (uri != null) {
                val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, uri).apply {
                    addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)

                // The sync is triggered only when both the scheme and the path match.
                if (context.getString(R.string.eb_app_scheme) == uri.scheme && "/messages" == Nav(uri).path) {
                    AttendeeMessagingApi.getInstance().syncDirectMessages(context)
                }

            }
            return ActionResult.newResult(arguments.value)
        }
    }

    /**
     * Both listeners are assigned in createAirshipConfigOptions and read in onAirshipReady.
     * Reading either one before the config step throws UninitializedPropertyAccessException.
     */
    private lateinit var pushListener: PushListener
    private lateinit var airshipNotificationListener: NotificationListener

    @SuppressLint("LogNotTimber")
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        pushListener = PushListener(context)
        airshipNotificationListener = NotificationListener(context)
        // The production config takes its key and secret from string resources, uses FCM as the
        // only transport and allows only URLs from the site string. An IllegalArgumentException
        // thrown inside this block switches to a non-production config with analytics off.
        try {
            return AirshipConfigOptions.Builder()
                    .setProductionAppKey(context.getString(R.string.eb_airship_app_key))
                    .setProductionAppSecret(context.getString(R.string.eb_airship_app_secret))
                .setAllowedTransports(arrayOf<String?>("FCM"))
                .setInProduction(true).setAnalyticsEnabled(true)
                .setEnabledFeatures(255)
                .setNotificationChannel(NotificationHelper.defaultChannelId)
                .setNotificationIcon(ResourceIdsTwo.primaryNotificationRes)
                .setNotificationLargeIcon(ResourceIdsTwo.secondaryNotificationRes)
                .setUrlAllowList(arrayOf(context.getString(R.string.site)))
                .build()
        } catch (exception: IllegalArgumentException) {
            Log.w("Urban Airship Autopilot", "Config Error: " + exception.message)
            return AirshipConfigOptions.Builder()
                .setDevelopmentAppKey("--------------------------------")
                .setDevelopmentAppSecret("--------------------------------")
                .setInProduction(false).setAnalyticsEnabled(false)
                .build()
        }
    }

    override fun onAirshipReady(airship: UAirship) {
        // If ProductCore has no instance or no screen component, useCase is null and the enabled
        // features stay as configured.
        val screens = ProductCore.getInstance()?.let { getScreenComponent(it, TermsOfServiceScreen::class) }
        val useCase = screens?.createTosUseCase()
        if (useCase != null && useCase.needsAcceptance()){
            // Zero clears the enabled feature set while the terms are still waiting for
            // acceptance.
            airship.privacyManager.setEnabledFeatures(0)
        }

        airship.getPushManager().let { push ->
            push.addPushListener(pushListener)
            push.setNotificationListener(airshipNotificationListener)
        }

        // Only entries that are already registered get a new default action. getEntry returns null
        // for an unknown name, and the safe call then skips it.
        airship.getActionRegistry().let { actions ->
            actions.getEntry("open_mc_action")?.setDefaultAction(OpenMessageCenterAction())
            actions.getEntry("deep_link_action")?.setDefaultAction(OpenDeepLinkAction())
        }
    }

    companion object
}
