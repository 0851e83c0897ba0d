package app.ui.notify

import android.content.Context
import android.net.Uri
import analytics.Nav
import app.richpush.RichPushArrivedEvent
import app.session2.ScreenView
import app.sync.AttendeeMessagingApi
import app.util.AppUtils
import app.util.Logger
import com.pritelor.core.model.ProductCore
import com.urbanairship.push.PushMessage
import app.bus.EventBus
import events.RefreshEvent
import listeners.PushReceivedListener

/**
 * Handle a push message that has been received by this app.
 */
class PushListener(private val appContext: Context) : PushReceivedListener {

    override fun onPushReceived(message: PushMessage, isBackground: Boolean) {
        Logger.warning("UAPushListener", "onPushReceived: ${message.getSendId()} - ${message.getAlert()}")
        routeMessage(appContext, message)
    }

    /**
     * The arrival is tracked before routing, so it is recorded even when the message opens the
     * messages screen.
     */
    private fun routeMessage(context: Context, message: PushMessage) {

        // first track the arrival of the rich push message
        val messageId = message.getRichPushMessageId()
        // Tracking is skipped for messages without a rich push message id.
        if (messageId != null) {
            ProductCore.getInstance().getComponent(ScreenView::class.java).getEventTracker().trackEvent(
                    RichPushArrivedEvent(messageId)
            ) { track -> track }
        }

        // a deeplink to the messages path is shown directly, anything else triggers a refresh
        val deepLink = message.getPushBundle().getString("deeplink")
        if (AppUtils.isNotEmpty(deepLink)) {
            val nav = Nav(Uri.parse(deepLink))
            // Only an exact match on the path shows the messages screen and skips the refresh; any
            // other or missing deeplink posts a RefreshEvent.
            if ("/messages" == nav.path) {
                AttendeeMessagingApi.getInstance().syncDirectMessages(context)
                return
            }
        }
        EventBus.post(RefreshEvent())
    }

    companion object

}
