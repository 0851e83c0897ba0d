/*
 * Creates session row holders for DefaultScheduleSessionViewModel items. It keeps the semantics,
 * theme and action-config provider, inflates item_session for each holder and hands the per-call
 * formatter, action factory, click callback and scope to SessionViewHolder.
 */
package app.agenda.ui

import actionlayout.ActionLayoutProvider
import actions.view.ActionViewFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import app.action.Action
import app.schedule.R
import app.schedule.model.DefaultScheduleSessionViewModel
import app.schedule.model.ScheduleItem
import app.semantics.ScheduleSemantics
import kotlinx.coroutines.CoroutineScope
import veltaria.ScheduleStyle

class SessionViewHolderFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleStyle,
    private val actionConfigProvider: ActionLayoutProvider
) : ScheduleViewHolderFactory {
    /**
     * The only model class this factory handles, returned by viewModelClasses.
     */
    private val itemTypes = listOf(DefaultScheduleSessionViewModel::class)

    override val viewModelClasses get() = itemTypes

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewFactory,
        onActionClick: ((Action) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        // Inflated with the parent for layout params but not attached.
        val contentView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_session, parent, false)
        // extraData is left to its default. loadConfig runs on every holder creation, so each
        // holder gets the config loaded at that moment.
        return SessionViewHolder(
            contentView,
            dateFormatter,
            actionViewRecycler,
            onActionClick,
            backgroundScope,
            semantics,
            theme,
            actionConfigProvider.loadConfig()
        )
    }
}
