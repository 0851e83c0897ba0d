/*
 * Binds one schedule event to a session row: title, subtitle, time, venue, thumbnail, action
 * buttons and a list of card binders. A full bind runs every piece, while a partial bind reads a
 * map of changed field names and reruns only the pieces those names affect. The time text and the
 * actions are applied through coroutines started on the given background scope, and each coroutine
 * is held in a job that is cancelled before a new one starts, so a pending result from an earlier
 * bind is not applied. A tap on the row routes to "/event" using the event id that bind stores in
 * the view tag.
 */
package app.agenda.ui

import actionlayout.ActionLayoutConfig
import actions.view.ActionRowController
import actions.view.ActionViewFactory
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import analytics.Nav
import app.action.Action
import app.action.ActionType
import app.cards2.CardBinder
import app.cards2.ExtraPhraseCard
import app.cards2.SessionStatusCard
import app.cards2.TypePhraseCard
import app.content.Theme
import app.schedule.R
import app.schedule.model.ScheduleEvent
import app.semantics.ScheduleSemantics
import app.util.ActionRouter
import com.pritelor.actions.integration.view.ActionViewRow
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import veltaria.ScheduleStyle
import viewutil.hide
import viewutil.show

/**
 * Unless a list is passed, extraData builds three fresh binders per holder, and ExtraPhraseCard
 * receives the same theme and semantics given to this constructor.
 */
open class SessionViewHolder constructor(
    itemView: android.view.View,
    protected open val dateFormatter: DateFormatter,
    protected open val actionViewRecycler: ActionViewFactory,
    protected open val onActionClick: ((Action) -> Unit)?,
    protected open val backgroundScope: CoroutineScope,
    private val semantics: ScheduleSemantics,
    protected open val theme: ScheduleStyle,
    protected open val actionLayoutConfig: ActionLayoutConfig,
    protected open val extraData: List<CardBinder> = listOf(
        SessionStatusCard(),
        ExtraPhraseCard(theme, semantics),
        TypePhraseCard()
    )
) : ScheduleViewHolder<ScheduleEvent>(itemView) {
    /**
     * Pending time-formatting coroutine, cancelled and replaced by every bindTime call.
     */
    protected open var timeJob: Job? = null
    /**
     * Pending coroutine that applies actions, cancelled and replaced by every bindActions call.
     */
    protected open var actionsJob: Job? = null

    /**
     * Views are looked up once, at construction, so the inflated layout must contain each of these
     * ids.
     */
    protected open val rootView: LinearLayout = itemView.findViewById(R.id.schedule_section_row_container)
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_session_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_session_subtitle)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_session_time)
    protected open val venueView: TextView = itemView.findViewById(R.id.tv_session_venue)
    protected open val locationIcon: ImageView = itemView.findViewById(R.id.iv_location)
    protected open val thumbnailView: ImageView = itemView.findViewById(R.id.iv_session_thumbnail)
    protected open val divider: View = itemView.findViewById(R.id.divider_action_container)
    protected val actionRow: ActionViewRow = itemView.findViewById(R.id.avr_action_container)

    init {
        itemView.setOnClickListener { view ->
            val navigationEntry = Nav("/event")
            // The tag is set at the end of bind, so before any bind, or if the tag is not a
            // String, the serial is null.
            navigationEntry.setSerial(view.tag as? String)
            ActionRouter.routeDefault(navigationEntry)
        }
        actionRow.recycler = actionViewRecycler
        actionRow.actionOnClick = onActionClick

        // The controller is built from the config's primary and secondary actions, and its
        // empty-state callback drives whether the divider and the row are visible.
        val layoutManager = ActionRowController(
            actionLayoutConfig.primaryActions,
            actionLayoutConfig.secondaryActions,
        )

        layoutManager.emptyStateListener = { empty ->
            if (empty) {
                // The divider becomes INVISIBLE and keeps its space, while the action row becomes
                // GONE and takes none.
                divider.visibility = View.INVISIBLE
                actionRow.visibility = View.GONE
            } else {
                divider.visibility = View.VISIBLE
                actionRow.visibility = View.VISIBLE
            }
        }
        actionRow.layoutManager = layoutManager
    }

    override fun bind(data: ScheduleEvent) {
        extraData.forEach {
            // The type is set before bindView, so this card binds with the current event's object
            // type.
            if (it is TypePhraseCard) it.setCurrentType(data.id.objectType)
            it.bindView(itemView)
        }
        bindTime(data)
        bindTitle(data)
        bindSubtitle(data)
        bindActions(data.attributes)
        // The venue is bound on every full bind as well as from a partial payload.
        bindVenue(data)
        bindExtraData(data.properties)
        bindThumbnail(data)
        // Stored last, for the click listener to read.
        itemView.tag = data.id.id
    }

    // The first payload maps the names of the changed fields.
    override fun bindWithPayloads(data: ScheduleEvent, payloads: List<Any>) {
        // An empty list leaves the row unchanged.
        if (payloads.isEmpty()) { return }
        // Only the first payload is read, and if it is not a Map nothing is rebound. For example,
        // a map with keys "title" and "timeStop" reruns bindTitle and bindTime only.
        val payload = payloads[0] as? Map<String, Any?> ?: return
        if ("title" in payload) { bindTitle(data) }
        if ("subtitle" in payload) { bindSubtitle(data) }
        // Any one of the four time keys reruns bindTime once.
        if ("timeStart" in payload || "timeStop" in payload || "isTba" in payload || "timeDisplay" in payload) {
            bindTime(data)
        }
        if ("venue" in payload) { bindVenue(data) }
        if ("actions" in payload) { bindActions(data.attributes) }
        if ("extraData" in payload) { bindExtraData(data.properties) }
        if ("pictureUrl" in payload) { bindThumbnail(data) }
    }

    protected open fun bindActions(actions: Map<ActionType, Action>) {
        actionsJob?.cancel()
        actionsJob = backgroundScope.launch {
            // setActions touches views, so it runs on the main thread. The launch itself uses the
            // background scope's own dispatcher.
            withContext(Dispatchers.Main) {
                actionRow.setActions(actions)
            }
        }
    }

    protected open fun bindExtraData(data: Map<String, Any?>?) {
        // Every binder receives the same properties map, which may be null.
        extraData.forEach { it.bindData(data) }
    }

    protected open fun bindSubtitle(data: ScheduleEvent) {
        // Null or empty hides the subtitle, while bindTitle uses isNullOrBlank, so a
        // whitespace-only subtitle is shown but a whitespace-only title is hidden.
        if (data.subtitle.isNullOrEmpty()) {
            subtitleView.hide()
        } else {
            // Only values in the Typeface style range (0..3) are applied.
            if (theme.dayOfMonthTextSize in 0..3) { subtitleView.setTypeface(null, theme.dayOfMonthTextSize) }
            subtitleView.text = data.subtitle
            subtitleView.contentDescription = data.subtitle
            subtitleView.show()
        }
    }

    protected open fun bindThumbnail(data: ScheduleEvent) {
        // Hidden first, so a recycled row whose event has no picture stays hidden.
        thumbnailView.hide()
        data.pictureUrl?.let {
            thumbnailView.show()
            thumbnailView.contentDescription = "${data.title} - Thumbnail"
            (thumbnailView.background as? GradientDrawable)?.setColor(theme.sessionThumbnailBgColor)
            // Clips the image to the background's outline.
            thumbnailView.clipToOutline = true
            Glide
                .with(itemView).load(it)
                .placeholder(Theme.getDrawableByName("ic_session_thumbnail_placeholder", true))
                .into(thumbnailView)
        }
    }

    protected open fun bindTitle(data: ScheduleEvent) {
        if (data.title.isNullOrBlank()) {
            titleView.hide()
        } else {
            // Same 0..3 style-range check as the subtitle, using dayOfWeekTextSize.
            if (theme.dayOfWeekTextSize in 0..3) {
                titleView.setTypeface(null, theme.dayOfWeekTextSize)
            }
            titleView.text = data.title
            titleView.contentDescription = data.title
            // For a title "Keynote" the root reads "Keynote - Cell". A blank title leaves the
            // root's previous description in place.
            rootView.contentDescription = data.title + " - Cell"
            titleView.show()
        }
    }

    protected open fun bindVenue(data: ScheduleEvent) {
        // The venue text comes from description, and the location icon is shown and hidden
        // together with it.
        if (data.description.isNullOrEmpty()) {
            venueView.hide()
            locationIcon.hide()
        } else {
            venueView.text = data.description
            venueView.show()
            locationIcon.show()
        }
    }

    // The time text is built on the background scope and applied on the main thread.
    private fun bindTime(data: ScheduleEvent) {
        // Cleared right away, so a recycled row does not show the previous event's time while the
        // new text is being built.
        timeView.text = null
        timeView.contentDescription = null
        timeJob?.cancel()
        timeJob = backgroundScope.launch {
            // A non-null note takes the place of the formatted range, and only the first element
            // of the formatter's pair is used.
            val timeText = (data.note ?: dateFormatter.formatTimeRange(data.startTime, data.endTime).first)
            withContext(Dispatchers.Main) {
                // The typeface is applied on the main thread together with the text.
                if (theme.dayOfMonthTextSize in 0..3) { timeView.setTypeface(null, theme.dayOfMonthTextSize) }
                timeView.text = timeText
                timeView.contentDescription = timeText
            }
        }
    }
}
