/*
 * Holder for GenericCarouselCard built on an inflated CardButtonBinding. Fonts and accent colours
 * are applied once when the holder is created, and each bind only sets texts and click listeners.
 */
package app.today

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import app.content.Theme
import app.schedule.ColorResources
import app.util.CustomFontManager
import binding.CardButtonBinding
import com.selbero.azimov.Controller

class GenericCarouselViewHolder(
    parent: ViewGroup,
    private val onClick: (ViewIntent) -> Unit,
) : BaseViewHolder<CardButtonBinding, GenericCarouselCard>(
    CardButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {

    /**
     * Runs once per holder, so recycled holders keep this styling without redoing it on every
     * bind.
     */
    init {
        CustomFontManager.getInstance(Controller.getAppContext()).applyCustomFont(binding.subtitleView)
        CustomFontManager.getInstance(Controller.getAppContext()).applyCustomFont(binding.titleView)
        CustomFontManager.getInstance(Controller.getAppContext()).applyCustomFont(binding.button)
        binding.button.apply {
            // The theme's accent colour is used for the ripple, stroke, icon tint and text.
            val color = Theme.getColor(binding.root.context, ColorResources.accent)
            rippleColor = ColorStateList.valueOf(color)
            strokeColor = ColorStateList.valueOf(color)
            iconTint = ColorStateList.valueOf(color)
            setTextColor(color)
        }
    }

    override fun CardButtonBinding.bindContent(item: IdentifiableItem) {
        // Items of another type leave the views as they were last bound.
        if (item !is GenericCarouselCard) return
        subtitleView.text = item.header
        titleView.text = item.body
        button.text = item.action
        // Both listeners are replaced on each bind, so a recycled holder sends the new item's
        // intent whether the button or the card is tapped.
        button.setOnClickListener {
            onClick(item.intent)
        }
        root.setOnClickListener {
            onClick(item.intent)
        }
    }
}
