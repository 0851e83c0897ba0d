/*
 * Binds one inbox message to a row: the unread marker, the title, the description, a relative sent
 * time, and a click that opens the message.
 */
package push.inbox.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics.Nav
import ui.base.ItemViewHolder
import inbox2.MessageViewModel
import app.resources.ResourceIds2
import app.resources2.ValueProvider
import app.util.ActionRouter

open class MessageViewHolder(
        itemView: View,
        protected open val sentTimeFormatter: TimeFormatter,
        protected open val theme: ValueProvider
) : ItemViewHolder<MessageViewModel>(itemView) {
    protected open val unreadIcon: ImageView = itemView.findViewById(ResourceIds2.iv_message_unread)
    protected open val titleView: TextView = itemView.findViewById(ResourceIds2.tv_message_title)
    protected open val timeView: TextView = itemView.findViewById(ResourceIds2.tv_message_time)
    protected open val descriptionView: TextView = itemView.findViewById(ResourceIds2.tv_message_description)

    override fun bind(item: MessageViewModel) {
        // `INVISIBLE` rather than `GONE` keeps the icon's space, so read and unread rows line up
        // the same.
        unreadIcon.visibility = if (item.read) View.INVISIBLE else View.VISIBLE
        unreadIcon.setColorFilter(theme.resolveInt())
        titleView.text = item.title
        descriptionView.text = item.description

        // The current clock is read on each bind, so the text is only as fresh as the last rebind.
        // `PushInboxFragment` forces rebinds on resume and on time broadcasts.
        val formattedTimeSent = sentTimeFormatter.formatSentTime(
                item.timeSent,
                System.currentTimeMillis()
        )

        timeView.text = formattedTimeSent.text
        timeView.contentDescription = formattedTimeSent.contentDescription

        // The listener is replaced on every bind, so a recycled row always opens the message it
        // now shows, identified by `item.id`.
        itemView.setOnClickListener {
            val nav = Nav("/richpushmessage")
            nav.setSerial(item.id)
            ActionRouter.routeDefault(nav)
        }
    }
}
