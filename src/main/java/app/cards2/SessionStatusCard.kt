/*
 * Shows a session status as either an image or text, taken from the "session_status" entry of the
 * data map. showSessionStatus first clears and hides both views, so a reused view drops the
 * previous status. A null status leaves both views hidden. A status with an imageUrl is loaded
 * with Glide into the image view, and SessionImageListener falls back to the text form through
 * bindSessionStatus if that load fails. bindView must be called before bindData.
 */
package app.cards2

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.content.Theme
import app.schedule.ColorResources
import app.schedule.IdResources
import app.schedule4.SessionStatusModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import viewutil.hide
import viewutil.makeInvisible
import viewutil.show

open class SessionStatusCard : CardBinder {

    protected lateinit var itemView: View
    protected lateinit var sessionStatusText: TextView
    protected lateinit var sessionStatusImage: ImageView

    override fun bindView(view: View) {
        itemView = view
        sessionStatusText = itemView.findViewById(IdResources.tv_session_status)
        sessionStatusImage = itemView.findViewById(IdResources.iv_session_status)
    }

    protected open fun showSessionStatus(status: SessionStatusModel?) {
        sessionStatusText.text = ""
        sessionStatusText.makeInvisible()
        sessionStatusImage.setImageDrawable(null)
        sessionStatusImage.hide()
        if (status != null) {
            if (status.imageUrl == null) {
                bindSessionStatus(this, status)
            }
            else {
                sessionStatusImage.show()
                Glide.with(itemView)
                    .load(status.imageUrl)
                    .listener(SessionImageListener(status, this))
                    .into(sessionStatusImage)
            }
        }
    }

    override fun bindData(data: Map<String, Any?>?) {
        val status = data?.get("session_status") as? SessionStatusModel
        showSessionStatus(status)
    }

    companion object {
        // Text fallback, used when there is no status image or it fails to load
        fun bindSessionStatus(card: SessionStatusCard, status: SessionStatusModel) {
            with(card.sessionStatusImage) {
                hide()
            }
            with(card.sessionStatusText) {
                show()
                text = status.text
                contentDescription = status.text

                // When Theme.parseColor yields null for the status textColor, the default_text
                // colour resource is used instead. The result is converted with toInt for
                // setTextColor.
                setTextColor((Theme.parseColor(status.textColor) ?: Theme.getColor(context, ColorResources.default_text)).toInt())
            }
        }

        class SessionImageListener(val status: SessionStatusModel, val card: SessionStatusCard) : RequestListener<Drawable> {

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                with(card.sessionStatusImage) {
                    // The image gets altText as its content description, or the status text when
                    // altText is null.
                    contentDescription = status.altText ?: status.text
                }
                // Returning false lets Glide go on to put the drawable into the image view itself.
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                bindSessionStatus(card, status)
                // Returning false lets Glide still run the target's own failure handling after the
                // text fallback is bound.
                return false
            }
        }
    }
}
