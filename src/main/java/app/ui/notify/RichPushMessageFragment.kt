/*
 * Finds the inbox message whose id equals the navigation serial, marks it read, and shows its
 * title centred in a plain TextView.
 */
package app.ui.notify

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.util.NavigationArgs
import com.urbanairship.messagecenter.MessageCenter

/**
 * Shows one rich push message of the inbox (route /richpushmessage, the message id as the Nav's serial)
 * and marks it read.
 */
class RichPushMessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val messageId = NavigationArgs.fromBundle(arguments)?.serial
        // When there are no arguments, no serial or no matching message, message stays null. Then
        // nothing is marked read and the text is empty.
        val message = MessageCenter.shared().getInbox().getMessages().firstOrNull { it.getMessageId() == messageId }
        message?.isRead = true
        return TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            text = message?.getTitle()
        }
    }
}
