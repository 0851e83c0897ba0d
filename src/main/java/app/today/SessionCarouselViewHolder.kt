/*
 * Binds a session card in the carousel: the subtitle shows the time pair's text with its spoken
 * description, the title shows the body, and the action row shows the card's actions. Tapping the
 * card sends a deep link to the event page keyed by the card's id. The row's factory, click
 * forwarding and layout controller are set once in init, so each bind only supplies data.
 */
package app.today

import actionlayout.ActionLayoutConfig
import actions.view.ActionRowController
import actions.view.ActionViewFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import binding.ActionCardBinding

class SessionCarouselViewHolder(
    parent: ViewGroup,
    private val actionViewRecycler: ActionViewFactory,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ViewIntent) -> Unit,
) : BaseViewHolder<ActionCardBinding, CarouselCard>(ActionCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)) {

    init {
        binding.row.recycler = actionViewRecycler
        binding.row.actionOnClick = {
            onClick(ViewIntent.ActionIntent(it, ViewIntent.CardLayout.Carousel))
        }
        binding.row.layoutManager = ActionRowController(actionLayoutConfig.primaryActions, actionLayoutConfig.secondaryActions)
    }

    override fun ActionCardBinding.bindContent(item: CarouselCard) {
        // A card of another type returns early, so the view keeps whatever it showed before.
        if (item !is SessionCarouselCardVM) return
        subtitleView.text = item.time.first
        subtitleView.contentDescription = item.time.second

        titleView.text = item.body
        // Null actions become an empty map, so the row shows no actions.
        row.setActions(item.actions ?: emptyMap())
        // Opens the session's event page
        root.setOnClickListener {
            // For an id whose id is "42", this builds "/event?serial=42".
            val uri = Uri.Builder().path("/event").appendQueryParameter("serial", item.id.id).build()
            onClick(ViewIntent.DeepLinkIntent(uri))
        }
    }
}
