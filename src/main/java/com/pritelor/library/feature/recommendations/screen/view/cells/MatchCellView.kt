/*
 * Shows one recommended item as a cell with an optional favorite flag, thumbnail, time, title,
 * subtitle, venue line and recommendation phrase. initViews inflates the layout and looks up every
 * child view; bind then fills them from the bound item, one step per view. Most steps first check
 * a switch in the recommendation settings, which by default come from the recommendation component
 * at construction time. Each step that can hide its view also sets it visible again when it has
 * content, so a reused cell does not keep the previous item's visibility.
 */
package com.pritelor.library.feature.recommendations.screen.view.cells

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.model.ObjectType
import app.util.ImageUtil
import app.util.ViewUtil
import com.pritelor.core.model.ProductCore
import app.item.CellItem
import com.selbero.azimov.Controller
import com.selbero.azimov.view.FavoriteView
import recommendation.RecommendationComponent
import recommendation.RecommendationSettings
import recommendations2.R

/**
 * Cell view with support for Favorite, Time, Venue, and Image.
 *
 * @param context The context
 * @param subtype Optional subtype used to check thumbnail settings for entity objects
 */
open class MatchCellView(
    context: Context,
    protected val subtype: String? = null,
    protected val config: RecommendationSettings = ProductCore.getInstance().getModule(RecommendationComponent::class.java).getSettings2()
) : BaseCellView(context) {

    /**
     * Thumbnail image
     */
    protected lateinit var ivImage: ImageView

    /**
     * Time info
     */
    protected lateinit var tvTime: TextView
    /**
     * Title info
     */
    protected lateinit var tvTitle: TextView
    /**
     * Subtitle info for entity
     */
    protected lateinit var tvSubtitle: TextView
    /**
     * Venue info for event
     */
    protected lateinit var tvVenue: TextView
    /**
     * Recommendation phrase
     */
    protected lateinit var tvPhrase: TextView
    /**
     * Favorite view
     */
    protected lateinit var favoriteView: FavoriteView

    /**
     * Subtypes that show a thumbnail image
     */
    protected val entityThumbnailSubtypes = config.getThumbnailSubtypes()

    /**
     * bind needs this to have run first, since every view field is lateinit and reading one before
     * assignment throws.
     */
    override fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_event_cell, this, true)
        favoriteView = findViewById(R.id.fav_view)
        ivImage = findViewById(R.id.iv_image)
        tvTime = findViewById(R.id.tv_time)
        tvTitle = findViewById(R.id.tv_title)
        tvSubtitle = findViewById(R.id.tv_subtitle)
        tvVenue = findViewById(R.id.tv_venue)
        tvPhrase = findViewById(R.id.tv_phrase)
    }

    /**
     * Each step writes only to its own view, so the order of these calls carries no dependency
     * between them.
     */
    override fun bind(activity: Activity) {
        bindFavorite(activity)
        bindImage(activity)
        bindTime(activity)
        bindTitle(activity)
        bindSubtitle(activity)
        bindVenue(activity)
        bindPhrase(activity)
    }

    /**
     * Bind the favorite
     */
    protected open fun bindFavorite(activity: Activity) {
        if (config.isShowFavorite()) {
            favoriteView.bindWithFlag(item.source, "", activity, false)
        }
    }

    /**
     * Bind the image
     */
    protected open fun bindImage(activity: Activity) {
        // show the image for the given media type
        val hideIcon = item.category == ObjectType.EVENT
        // Events never show an image; index items show it only when the cell's subtype is in the
        // configured thumbnail subtypes. For example, an index item whose subtype is absent from
        // that set hides the image, and a null subtype hides it unless the set contains null.
        val shouldHideEntityIcon = item.category == ObjectType.INDEX && !entityThumbnailSubtypes.contains(subtype)

        if (hideIcon || shouldHideEntityIcon) {
            ivImage.visibility = View.GONE
        } else {
            ivImage.visibility = View.VISIBLE
            // The placeholder is picked by the item's display type and stays visible while the
            // image at item.label loads.
            val placeholder = ViewUtil.getPlaceholder(Controller.getAppContext(), item.displayType)
            // load the given image
            ImageUtil.ImageViewRequest.forUrl(ivImage, item.label)
                .setPlaceholder(placeholder)
                .load()
        }
    }

    /**
     * Recommendation phrase
     */
    protected open fun bindPhrase(activity: Activity) {
        if (config.isShowPhrase()) {
            // Only this step reads match, so the CellItem cast, and its possible exception,
            // happens only when the phrase is enabled.
            tvPhrase.text = match.text
            tvPhrase.visibility = View.VISIBLE
        } else {
            tvPhrase.visibility = View.GONE
        }
    }

    /**
     * Entity summary
     */
    protected open fun bindSubtitle(activity: Activity) {
        val summary = item.summary
        // A null, empty or whitespace-only summary hides the subtitle instead of showing an empty
        // line.
        if (summary.isNullOrBlank()) {
            tvSubtitle.visibility = View.GONE
        }else{
            tvSubtitle.text = summary
            tvSubtitle.visibility = View.VISIBLE
        }
    }

    /**
     * Time range
     */
    protected open fun bindTime(activity: Activity) {
        // Both the disabled switch and a blank time range end with the view hidden, so the view
        // shows only when the switch is on and there is text to show.
        if (config.isShowTime()) {
            val time = item.getTimeRange()
            if (time.isNullOrBlank()) {
                tvTime.visibility = View.GONE
            } else {
                tvTime.text = time
                tvTime.visibility = View.VISIBLE
            }
        }
        else {
            tvTime.visibility = View.GONE
        }
    }

    /**
     * Item title
     */
    protected open fun bindTitle(activity: Activity) {
        // The title also serves as the accessibility description, so screen readers announce the
        // same text that is shown.
        tvTitle.text = item.title
        tvTitle.contentDescription = item.title
    }

    /**
     * Venue info
     */
    protected open fun bindVenue(activity: Activity) {
        // Works like bindTime: the view shows only when the switch is on and the text is not
        // blank.
        if (config.isShowVenue()) {
            val venue = item.getTimeText()
            if (venue.isNullOrBlank()) {
                tvVenue.visibility = View.GONE
            } else {
                tvVenue.text = venue
                tvVenue.visibility = View.VISIBLE
            }
        }
        else {
            tvVenue.visibility = View.GONE
        }
    }

    /**
     * Throws ClassCastException if the bound item is not a CellItem.
     */
    override val match: CellItem
        get() = item as CellItem
}
