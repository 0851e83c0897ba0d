/*
 * Reacts to push notification events. Opens, posts and dismissals are logged with the message's
 * canonical push id. An open first tries a custom "deeplink" value from the push bundle and starts
 * the main activity with it. If that fails, the open reports whether the message carries one of
 * several known action keys. Button callbacks do nothing.
 */
package app.ui.notify

import android.content.Context
import android.content.Intent
import android.net.Uri
import analytics.Nav
import app.util.AppUtils
import app.util.Logger
import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo
import com.selbero.azimov.Loader
import listeners.NotificationEventListener

/**
 * Callback to handle interaction events (display, button clicks, etc) with a notification.
 */
class NotificationListener(private val appContext: Context) : NotificationEventListener {

    /**
     * The returned flag comes straight from handleDeeplink: true when the activity was launched
     * here or a listed action key is present.
     */
    override fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean {
        Logger.warning("UANotificationListener", "onNotificationOpened: " + notificationInfo.getMessage().getCanonicalPushId())
        return handleDeeplink(appContext, notificationInfo)
    }

    override fun onNotificationPosted(notificationInfo: NotificationInfo) {
        Logger.warning("UANotificationListener", "onNotificationPosted: " + notificationInfo.getMessage().getCanonicalPushId())
    }

    override fun onActionButtonPressed(notificationInfo: NotificationInfo, notificationActionButtonInfo: NotificationActionButtonInfo) {

    }

    override fun onNotificationDismissed(notificationInfo: NotificationInfo) {
        Logger.warning("UANotificationListener", "onNotificationDismissed: " + notificationInfo.getMessage().getCanonicalPushId())
    }

    /**
     * Always returns false for button opens and starts nothing here.
     */
    override fun onActionButtonOpened(notificationInfo: NotificationInfo, notificationActionButtonInfo: NotificationActionButtonInfo): Boolean {
        return false
    }

    private fun handleDeeplink(context: Context, notificationInfo: NotificationInfo): Boolean {
        val payload = notificationInfo.getMessage()

        // first try our own deeplink
        val deepLink = payload.getPushBundle().getString("deeplink")
        if (AppUtils.isNotEmpty(deepLink)) {
            val nav = Nav(Uri.parse(deepLink))
            val uri = nav.toAndroidUri()
            // A deeplink that Nav cannot turn into an Android URI falls through to the action-key
            // check instead of launching anything.
            if (uri != null) {
                val intent = Intent(context, Loader.getMainActivityClass())
                intent.action = Intent.ACTION_VIEW
                intent.data = uri
                // Activities launched from outside of an Activity must be NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
                return true
            }
        }

        // now check the action deeplinks
        val keys = payload.getActions().keys
        // Both long and short key names are checked. For example, actions containing only "^d"
        // still give true, while any other keys, or none, give false.
        return keys.contains("open_mc_action") || keys.contains("^mc")
                || keys.contains("deep_link_action") || keys.contains("^d")
                || keys.contains("open_external_url_action") || keys.contains("^u")
    }

    companion object

}
