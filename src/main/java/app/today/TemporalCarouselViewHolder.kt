package app.today

import actionlayout.ActionLayoutConfig
import actions.view.ActionRowLayout
import actions.view.ActionViewFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import binding.ActionCardAltBinding
import oy.t0_2

/**
 * Same setup as the session holder, but the card opens whatever URI its model carries.
 */
class TemporalCarouselViewHolder(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewFactory,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ViewIntent) -> Unit,
) : BaseViewHolder<ActionCardAltBinding, CarouselPayload>(ActionCardAltBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {

    init {
        binding.row.setRecycler(actionViewRecycler)
        binding.row.setActionOnClick {
            onClick(ViewIntent.ActionIntent(it, ViewIntent.CardLayout.Carousel))
        }
        binding.row.setLayoutManager(ActionRowLayout(actionLayoutConfig.layout, t0_2.b()))
    }

    override fun ActionCardAltBinding.bind(item: CarouselCard) {
        // Any other card type returns early without touching the views.
        if (item !is TemporalCarouselCardVM) return
        subtitleView.text = item.time.first
        subtitleView.contentDescription = item.time.second
        titleView.text = item.body
        row.setActions(item.actions ?: emptyMap())
        // The listener is always set, but a card whose uri is null does nothing when tapped.
        root.setOnClickListener {
            item.uri?.let { onClick(ViewIntent.DeepLinkIntent(it)) }
        }
    }
}
