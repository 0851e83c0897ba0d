// Stand-in for Urban Airship's push listener interface (not served), under the name the app imports.
package listeners

import com.urbanairship.push.PushMessage

interface PushReceivedListener {
    fun onPushReceived(message: PushMessage, isBackground: Boolean)
}
