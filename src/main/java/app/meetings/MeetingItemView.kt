/*
 * Extends the generic event row so that a meeting shows the image at secondStringId, while the
 * image at firstStringId is always hidden. The image name comes from the meeting or, when that is
 * null, from the config default.
 */
package app.meetings

import analytics.EventItemView
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.config.AppConfig
import app.content.Meeting
import app.content.Theme
import com.pritelor.proxy.StringResourceIds

open class MeetingItemView(private val meeting: Meeting, activity: FragmentActivity) : EventItemView(meeting, activity) {

    private val config: AppConfig

    init {
        config = AppConfig()
    }

    override fun createView(convertView: View?): View {
        val itemView = super.createView(convertView)
        itemView.findViewById<ImageView>(StringResourceIds.firstStringId).visibility = View.GONE
        val secondView = itemView.findViewById<ImageView>(StringResourceIds.secondStringId)

        // Fall back to the configured default image when the meeting has none
        var resName: String? = meeting.topRightImage
        if (resName == null) {
            resName = config.defaultImageName
        }
        // An empty name, from either source, leaves the second image in whatever visibility the
        // base view gave it.
        if (secondView != null && resName!!.length > 0) {
            secondView.visibility = View.VISIBLE
            secondView.setImageDrawable(Theme.getDrawableByName(resName, true))
        }
        return itemView
    }
}
