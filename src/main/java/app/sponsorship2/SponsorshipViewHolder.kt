/*
 * Binds a sponsorship view model to a schedule row. A click opens the item's link and records a
 * click event. The first image is loaded with Glide into an image view held at that image's aspect
 * ratio. Alt text is shown only when the image fails to load, and is trimmed to the lines that
 * fit. Each bind first clears what an earlier bind left behind, such as the click listener, the
 * alt text layout listener and row visibility, because one holder is bound to many items in turn.
 */
package app.sponsorship2

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import app.agenda.ui.ScheduleViewHolder
import app.analytics.EventTracker
import app.session2.ScreenView as AnalyticsComponent
import adbanner.AdBannerClickEvent as ClickEvent
import app.extensions.get
import com.bumptech.glide.Glide
import app.schedule.R
import app.util.Logger
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritelor.core.model.ProductCore as Product
import com.selbero.azimov.view.ResizableImageView
import kotlinx.coroutines.CoroutineScope
import sponsorship.SponsorshipViewModel

open class SponsorshipViewHolder(
    itemView: View,
    private val backgroundScope: CoroutineScope,
    protected open val analyticsUseCase: EventTracker = Product.getInstance()[AnalyticsComponent::class].eventTracker,
) : ScheduleViewHolder<SponsorshipViewModel>(itemView) {
    protected open val adImage: ResizableImageView = itemView.findViewById(R.id.iv_ad_image)

    protected open val altText: TextView = itemView.findViewById(R.id.tv_alt_text)
    /**
     * A single drawable per holder. Its color is reset on every bind to the item's color, and it
     * serves as Glide's placeholder.
     */
    protected open val placeholderDrawable = ColorDrawable()

    /**
     * Kept so the next bind or the next load failure can remove it before adding another. Without
     * that, listeners would pile up on the tree observer.
     */
    private var altTextLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bind(item: SponsorshipViewModel) {
        // A null or blank link leaves the row unclickable. The else branch clears any listener set
        // by a previous bind.
        if (!item.link.isNullOrBlank()) {
            itemView.isClickable = true
            itemView.setOnClickListener {
                SponsorshipLinkOpener.openSponsorshipLink(item.link, itemView.context as Activity)

                // The click event is recorded with "schedule" as its source, along with the link
                // and the alt text.
                analyticsUseCase.trackEvent(ClickEvent("schedule", item.link, item.altText))
            }
        } else {
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        }

        // Alt text starts hidden; only onLoadFailed makes it visible.
        altText.visibility = View.GONE
        altTextLayoutListener?.let { altText.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        altTextLayoutListener = null
        altText.text = item.altText
        altText.setTextColor(parseColorOrDefault(item.altTextColor, Color.BLACK))

        adImage.contentDescription = item.altText

        // Shown again because a previous item without an image may have hidden this row.
        itemView.visibility = View.VISIBLE

        val sponsorImage = item.images.firstOrNull()

        if (sponsorImage != null) {
            placeholderDrawable.color = parseColorOrDefault(item.color, Color.TRANSPARENT)
            // Example: width 600 and height 200 give a ratio of 3.0. A height of 0 or less skips
            // the division and uses 1f.
            val imageHeight = sponsorImage.height.takeIf { it > 0 }
            val imageRatio = imageHeight
                ?.let { sponsorImage.width.toFloat() / it }
                ?: 1f
            adImage.setFixedRatio(imageRatio)

            Glide.with(itemView).load(item)
                .placeholder(placeholderDrawable)
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Once the image arrives, the fixed ratio is cleared with 0f. Returning
                        // false lets Glide put the drawable into adImage as usual.
                        adImage.setFixedRatio(0f)
                        altText.visibility = View.GONE
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        altText.run {
                            // fit the alt text into the lines the view has room for
                            altTextLayoutListener?.let { viewTreeObserver.removeOnGlobalLayoutListener(it) }
                            // Recomputes the fitting line count on every layout pass, since the
                            // view's height is only known after layout.
                            val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                                val availableHeight = height - paddingTop - paddingBottom
                                // Example: height 100, padding 10 and 10, and lineHeight 20 give 4
                                // lines. Integer division drops a partial line, and negative space
                                // is clamped to 0.
                                val availableLines = (availableHeight / lineHeight).coerceAtLeast(0)

                                // Changing maxLines and text triggers another layout pass, which
                                // fires this listener again. This check stops that from repeating
                                // once the count is stable.
                                if (this.maxLines != availableLines) {
                                    maxLines = availableLines
                                    altText.text = item.altText
                                }
                            }
                            altTextLayoutListener = layoutListener
                            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                            visibility = View.VISIBLE
                        }
                        // Returning true tells Glide the failure is handled, so the target's own
                        // failure handling is not called.
                        return true
                    }
                })
                .into(adImage)
        } else {
            // A row with no image is hidden entirely.
            itemView.visibility = View.GONE
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot read. That is logged at
     * debug level and the given default is returned instead.
     */
    protected open fun parseColorOrDefault(colorText: String, defaultColor: Int): Int {
        return try {
            Color.parseColor(colorText)
        } catch (e: IllegalArgumentException) {
            Logger.debug("SponsorshipViewHolder", "Unknown color for sponsorship item: $colorText")
            defaultColor
        }
    }

    companion object
}
