/*
 * Binds a time-based carousel card into the alternate card layout, using the same row wiring as
 * the session card. The action row gets its factory, click forwarding and layout controller once
 * in init. Each bind then refreshes the text, actions and tap handler. Both action taps and card
 * taps go out through onClick.
 */
package app.today

import actionlayout.ActionLayoutConfig
import actions.view.ActionRowController
import actions.view.ActionViewFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import binding.ActionCardAltBinding

class TemporalCarouselViewHolder(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewFactory,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ViewIntent) -> Unit,
) : BaseViewHolder<ActionCardAltBinding, CarouselCard>(ActionCardAltBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {

    init {
        binding.row.recycler = actionViewRecycler
        binding.row.actionOnClick = {
            onClick(ViewIntent.ActionIntent(it, ViewIntent.CardLayout.Carousel))
        }
        binding.row.layoutManager = ActionRowController(actionLayoutConfig.primaryActions, actionLayoutConfig.secondaryActions)
    }

    override fun ActionCardAltBinding.bindContent(item: CarouselCard) {
        // Other card types return early and leave the views untouched.
        if (item !is TemporalCarouselCardVM) return
        subtitleView.text = item.time.first
        subtitleView.contentDescription = item.time.second
        titleView.text = item.body
        // Null actions are shown as an empty row.
        row.setActions(item.actions ?: emptyMap())
        root.setOnClickListener {
            // The listener is replaced on every bind. When uri is null, tapping does nothing.
            item.uri?.let { onClick(ViewIntent.DeepLinkIntent(it)) }
        }
    }
}
