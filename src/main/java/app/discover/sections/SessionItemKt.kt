/*
 * Renders one schedule session row in Compose by inflating a view-binding layout through
 * AndroidViewBinding and filling it in the update block. A click builds a Nav to "/event" carrying
 * the item's id and hands it to onItemClick, then launches on backgroundScope to look up the id
 * mapping and report a SessionTrack. Inside the update block, setupActionRow installs the action
 * container's recycler, click handler and layout controller before bindRowActions passes in the
 * actions. Card binders get their view through bindView first, and their data through applyActions
 * after the text fields are bound.
 */
package app.discover.sections

import actions.view.ActionRowController
import actions.view.ActionViewFactory
import actionlayout.ActionLayoutConfig
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.viewinterop.AndroidViewBinding
import app.action.Action
import app.action.ActionType
import app.agenda.ui.ScheduleTimeContext
import app.cards2.CardBinder
import app.cards2.ExtraPhraseCard
import app.cards2.SessionStatusCard
import app.cards2.TypePhraseCard
import app.content.Theme
import app.schedule.R
import app.schedule.map
import app.schedule.model.ScheduleEvent
import app.semantics.ScheduleSemantics
import analytics.Nav
import com.pritelor.library.feature.schedule.databinding.ScheduleV2SessionRowBinding
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import veltaria.ScheduleStyle
import tracking.SessionTrack
import viewutil.hide
import viewutil.show

/**
 * When cardBinders is omitted, the default list is evaluated on each call, with ExtraPhraseCard
 * built from the theme and semantics passed to that call.
 */
@Composable
fun SessionItem(
    item: ScheduleEvent,
    actionViewRecycler: ActionViewFactory,
    actionModelOnClick: (Action) -> Unit,
    actionLayoutConfig: ActionLayoutConfig,
    dateFormatter: ScheduleTimeContext,
    semantics: ScheduleSemantics,
    theme: ScheduleStyle,
    onItemClick: (Nav) -> Unit,
    onTrack: (SessionTrack) -> Unit,
    backgroundScope: CoroutineScope,
    cardBinders: List<CardBinder> = listOf(
        SessionStatusCard(),
        ExtraPhraseCard(theme, semantics, false),
        TypePhraseCard()
    ),
    modifier: Modifier = Modifier,
) {
    // The time range is recomputed whenever the formatter or the item's times change.
    val timeRange = remember(dateFormatter, item.startTime, item.endTime) {
        // Yields a pair of strings, and only its first element is read, in bindTime.
        dateFormatter.formatTimeRange(item.startTime, item.endTime)
    }

    // clickable comes before padding, so the clickable area includes the bottom padding.
    val combinedModifier = modifier
        .clickable(onClick = {
            val nav = Nav("/event")
            nav.serial = item.id.id
            onItemClick(nav)
            backgroundScope.launch {
                // map() can return null, in which case the track event is sent with a null
                // original serial. Running in the coroutine lets onItemClick return before this
                // lookup happens.
                val rmap = item.id.map()
                onTrack(SessionTrack(item.id.id, rmap?.originalSerial, item.title, "session", "e"))
            }
        })
        .padding(bottom = dimensionResource(R.dimen.session_row_bottom_padding))
    // The update block can run again on a reused binding, so each bind step sets both its shown
    // and its hidden state rather than assuming a fresh layout.
    AndroidViewBinding(
        ScheduleV2SessionRowBinding::inflate,
        combinedModifier,
    ) {
        setupActionRow(
            binding = this,
            actionViewRecycler = actionViewRecycler,
            actionModelOnClick = actionModelOnClick,
            actionLayoutConfig = actionLayoutConfig,
        )

        cardBinders.forEach { row ->
            if (row is TypePhraseCard) {
                // The type is set before bindView, so this binder already has the current object
                // type when it binds to the view.
                row.setCurrentType(item.id.objectType)
            }
            // Every binder receives the same view, rowDetails.root.
            row.bindView(rowDetails.root)
        }
        bindTime(this, item, timeRange, theme)
        bindTitle(this, item, theme)
        bindSubtitle(this, item, theme)
        bindRowActions(this, item.attributes)
        // This runs after every binder has had bindView in this pass.
        applyActions(cardBinders, item.properties)
        bindThumbnail(this, item, theme)
    }
}



private fun setupActionRow(
    binding: ScheduleV2SessionRowBinding,
    actionViewRecycler: ActionViewFactory,
    actionModelOnClick: (Action) -> Unit,
    actionLayoutConfig: ActionLayoutConfig,
) {
    with(binding) {
        // Zero elevation removes the row's shadow, and the transparent background lets whatever is
        // behind the row show through.
        root.elevation = 0f
        root.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        with(rowActions.avrActionContainer) {
            recycler = actionViewRecycler
            actionOnClick = actionModelOnClick
            // A new ActionRowController replaces the previous one on every update pass.
            layoutManager = (
                ActionRowController(
                    actionLayoutConfig.primaryActions,
                    actionLayoutConfig.secondaryActions
                ).apply {
                    // Hide the action row and its divider when there are no actions to show
                    emptyStateListener = { empty ->
                        if (empty) {
                            // INVISIBLE keeps the divider's space in the layout, while GONE
                            // removes the action container's space entirely.
                            rowActions.dividerActionContainer.visibility = View.INVISIBLE
                            rowActions.avrActionContainer.visibility = View.GONE
                        } else {
                            rowActions.dividerActionContainer.visibility = View.VISIBLE
                            rowActions.avrActionContainer.visibility = View.VISIBLE
                        }
                    }
                })
        }
    }
}

private fun bindSubtitle(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleEvent,
    theme: ScheduleStyle,
) {
    val tv = binding.rowDetails.tvSessionSubtitle
    // Only null or "" hides the subtitle, so a whitespace-only subtitle is still shown.
    if (!item.subtitle.isNullOrEmpty()) {
        // Only valid Typeface styles (NORMAL..BOLD_ITALIC) are applied
        if (theme.dayOfMonthTextSize in 0..3) {
            // The dayOfMonthTextSize value is used as a typeface style here. Any value outside
            // 0..3 leaves the current typeface unchanged.
            tv.setTypeface(null, theme.dayOfMonthTextSize)
        }
        tv.text = item.subtitle
        tv.contentDescription = item.subtitle
        tv.show()
    } else {
        tv.hide()
    }
}

private fun bindThumbnail(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleEvent,
    theme: ScheduleStyle,
) {
    val iv = binding.rowDetails.ivSessionThumbnail
    // The thumbnail is hidden first, so a recycled view never shows an old image when the picture
    // url is null.
    iv.hide()
    // A null URL leaves the thumbnail hidden. An empty string still goes on to Glide.
    if (item.pictureUrl == null) return
    iv.show()
    iv.contentDescription = item.title + " - Thumbnail"
    // The background is tinted only when it is a GradientDrawable. Any other background is left
    // untouched.
    iv.background.let { drawable ->
        if (drawable is GradientDrawable) {
            drawable.setColor(theme.sessionThumbnailBgColor)
        }
    }

    // Clipping to the outline makes the loaded image follow the shape of the background drawable.
    iv.clipToOutline = true
    Glide.with(binding.root)
        .load(item.pictureUrl)
        .placeholder(
            Theme.getDrawableByName("ic_session_thumbnail_placeholder", true)
        )
        .into(iv)
}

private fun bindTime(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleEvent,
    timeRange: Pair<String, String>,
    theme: ScheduleStyle,
) {
    with(binding.rowDetails.tvSessionTime) {
        // A non-null note replaces the formatted start time. For example, a null note shows
        // timeRange.first.
        val time = item.note ?: timeRange.first
        if (theme.dayOfMonthTextSize in 0..3) {
            setTypeface(null, theme.dayOfMonthTextSize)
        }
        text = time
        contentDescription = time
    }
}

private fun bindTitle(
    binding: ScheduleV2SessionRowBinding,
    item: ScheduleEvent,
    theme: ScheduleStyle,
) {
    with(binding) {
        with(llScheduleSectionRowContainer) {
            binding.rowDetails.tvSessionTitle.let { tv ->
                if (!item.title.isBlank()) {
                    if (theme.dayOfWeekTextSize in 0..3) {
                        tv.setTypeface(null, theme.dayOfWeekTextSize)
                    }
                    tv.text = item.title
                    tv.contentDescription = item.title
                    // Inside with(llScheduleSectionRowContainer), this sets the container's
                    // description, not the TextView's.
                    contentDescription = item.title + " - Cell"
                    tv.show()
                } else {
                    tv.hide()
                }
            }
        }
    }
}

private fun bindRowActions(
    binding: ScheduleV2SessionRowBinding,
    actions: Map<ActionType, Action>,
) {
    with(binding.rowActions.avrActionContainer) {
        // The map is passed straight through. The empty-state listener set in setupActionRow
        // decides whether the row and divider are visible.
        setActions(actions)
    }
}

private fun applyActions(
    binders: List<CardBinder>,
    properties: Map<String, Any?>?,
) {
    // Every binder receives the same properties map, which may be null.
    binders.forEach { binder ->
        binder.bindData(
            properties
        )
    }
}
