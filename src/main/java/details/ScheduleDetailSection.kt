/*
 * Shows a collapsible detail section for a schedule item. createContentView inflates the layout
 * and wires up the time label, the action row and two cards, and loadContent then fills them in.
 * For an Event, loadSession looks up its object identifier on an IO thread and sends one converted
 * item through filter and action transformers. It keeps only the matching identifier and binds
 * each resulting ScheduleEvent on the lifecycle scope's main dispatcher. For a Meeting, only the
 * time label is set. The lateinit views are assigned by createContentView, and the Event branch
 * checks for this before loading.
 */
package details

import app.actions.ActionComponent
import actions.view.ActionInvocationProcessor
import actions.view.ActionRowController
import actions.view.ActionViewFactory
import android.database.Cursor
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.coroutineScope
import app.cards2.SessionStatusCard
import app.cards2.TypePhraseCard
import app.adapter.Attachable
import app.adapter.CardHost
import com.pritelor.actions.integration.view.ActionViewRow
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectTypes
import com.pritelor.core.model.ProductCore
import app.extensions.getAppComponent
import app.content.DataObject
import app.content.Event
import app.content.Meeting
import app.datetime.DefaultDateTimeFormatter
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.reactive.asFlow
import app.schedule3.ScheduleSessionMapper
import app.schedule3.SessionTransformer
import app.schedule3.TimelineSessionMapper
import schedule.R
import app.schedule.ScheduleAppComponent
import app.schedule.ScheduleDependencies
import model.Event as ScheduleItem
import app.schedule.model.DaySectionViewModel
import app.schedule.model.EmptyScheduleItem
import app.schedule.model.ScheduleEvent
import app.fragments.DetailsSection
import app.utils.epochMillisToZonedDateTime
import java.util.concurrent.TimeUnit

/**
 * Holds three components: actionComponent supplies the action registry, scheduleAppComponent
 * builds repositories, filters and the action transformer, and scheduleScreenComponent turns
 * schedule items into view models.
 */
open class ScheduleDetailSection(
    sectionInfo: Cursor,
    view: CardHost,
    dataObject: DataObject,
    private val actionComponent: ActionComponent,
    private val scheduleAppComponent: ScheduleAppComponent,
    private val scheduleScreenComponent: ScheduleDependencies
) : DetailsSection(sectionInfo, view, dataObject), Attachable {
    protected lateinit var time: TextView
    protected lateinit var actionViewRow: ActionViewRow
    protected lateinit var actionDivider: View
    private val dateFormatter: DefaultDateTimeFormatter
    protected lateinit var sessionStatusViewBinding: SessionStatusCard
    protected lateinit var typePhraseViewBinding: TypePhraseCard

    /**
     * Created once, on first use, and shared by the three mappers below, so they all read the same
     * repository instance.
     */
    protected val scheduleRepository by lazy {
        scheduleAppComponent.createReporter()
    }

    /**
     * Used in two places: applied with compose inside loadSession, and passed to the action
     * invocation processor.
     */
    protected val actionsUseCase by lazy {
        scheduleAppComponent.buildFilterState()
    }

    private val actionHandlerLazy by lazy {
        // The lambda reads activity each time it is invoked, so it gets the activity current at
        // that moment, which may be null.
        ActionInvocationProcessor(actionComponent, actionsUseCase) { activity }
    }

    private val scheduleTypeBinderLazy by lazy {
        ScheduleSessionMapper(scheduleRepository)
    }

    private val phraseBinderLazy by lazy {
        TimelineSessionMapper(scheduleRepository)
    }

    private val sessionBinderLazy by lazy {
        SessionTransformer(scheduleRepository)
    }

    /**
     * Converts both meeting times into the mapper's zone. If either time is missing, the method
     * returns early and the label keeps its previous text.
     */
    private fun updateTimeRange(meeting: Meeting) {
        val timeZone = scheduleTypeBinderLazy.zoneId
        val (start, end) = listOf(meeting.startTime, meeting.endTime).map { it?.toInstant()?.atZone(timeZone) }
        if (start == null || end == null) return

        val zonedStart = start.toOffsetDateTime().atZoneSameInstant(timeZone)
        val zonedEnd = end.toOffsetDateTime().atZoneSameInstant(timeZone)

        // The start is passed twice, as the reference time and as the range start. The pair's
        // first value is the shown text and its second is the accessibility description.
        val timeRange = dateFormatter.formatDetailedTimeRange(zonedStart, zonedStart, zonedEnd)
        time.text = timeRange.first
        time.contentDescription = timeRange.second
    }

    /**
     * The title is bound first. setCurrentType runs before the phrase card gets its data, so that
     * the card knows the object type when it binds.
     */
    protected fun bindSession(session: ScheduleEvent) {
        bindSessionTitle(session)

        typePhraseViewBinding.setCurrentType(session.id.objectType)
        sessionStatusViewBinding.bindData(session.properties)
        typePhraseViewBinding.bindData(session.properties)

        actionViewRow.setActions(session.attributes)
    }

    /**
     * Returns without loading when there is no activity. The coroutine belongs to the activity
     * lifecycle and is cancelled when that lifecycle is destroyed.
     */
    protected fun loadSession(event: Event) {
        val lifecycle = activity?.lifecycle ?: return

        lifecycle.coroutineScope.launch {
            val serial = event.serial2.toString()
            val repository = scheduleAppComponent.createDatabaseRepository()
            val sessionMap = withContext(Dispatchers.IO) {
                // blockingFirst runs on an IO thread and waits for the first map from serial
                // string to object identifier.
                repository.loadObjectsByIdentifier(listOf(serial)).blockingFirst()
            }
            // When the serial has no entry, it falls back to an identifier of session type, so the
            // filter below still has an id to compare against.
            val sessionId = sessionMap[serial] ?: ObjectIdentifier(ObjectTypes.session, serial)

            // defer postpones the Event conversion until subscription, which happens on the io
            // scheduler set by subscribeOn.
            Observable.defer {
                Observable.just(listOf(event.toScheduleItem()))
            }.map {
                mapSessions(sessionMap, it)
            }.compose(scheduleAppComponent.createFilterCollection())
                .debounce(100, TimeUnit.MILLISECONDS)
                .compose(actionsUseCase)
                .flatMapIterable {
                    // Flattens each emitted list into single items; the filter then keeps only
                    // items whose id equals sessionId.
                    it
                }.filter { it.id == sessionId
                }.subscribeOn(Schedulers.io())
                .toFlowable(BackpressureStrategy.LATEST)
                .asFlow()
                .mapNotNull { scheduleItem ->
                    val itemTime = scheduleItem.startTime2
                    // Events flagged as TBA get EmptyScheduleItem in place of a day section built
                    // from their start time.
                    val timeSectionViewModel = if (event.isTbaFlag) EmptyScheduleItem
                    else DaySectionViewModel(itemTime)
                    // A null result is dropped by mapNotNull, and filterIsInstance then passes on
                    // only ScheduleEvent results.
                    scheduleScreenComponent.scheduleRepository.transformScheduleItem(
                        scheduleItem, timeSectionViewModel
                    )
                }
            .filterIsInstance<ScheduleEvent>()
            .flowOn(Dispatchers.IO).collect {
                // Every emission that reaches this point rebinds the whole section.
                bindSession(it)
            }
            }
    }

    /**
     * Chooses a mapper by the type stored for each item's id. For example, an id mapped to
     * lockedSession uses TimelineSessionMapper, privateSession uses SessionTransformer, and a
     * missing entry or any other type uses ScheduleSessionMapper.
     */
    private fun mapSessions(sessionMap: Map<String, ObjectIdentifier>, sessions: List<ScheduleItem>) =
        sessions.map {
            val sessionType = sessionMap[it.id]?.objectType

            when (sessionType) {
                ObjectTypes.lockedSession -> phraseBinderLazy.mapSession(it)
                ObjectTypes.privateSession -> sessionBinderLazy.toSessionItem(it)
                else -> scheduleTypeBinderLazy.mapSession(it)
            }
        }

    override fun loadContent() {
        // TODO why are we mixing actions and sessions in this class???
        val dataObject = item
        // An Event is loaded only after createContentView has assigned actionViewRow. A Meeting
        // binds only its time, and any other item does nothing.
        when {
            dataObject is Event && ::actionViewRow.isInitialized -> {
                loadSession(dataObject)
            }
            dataObject is Meeting -> {
                bindMeeting(dataObject)
            }
        }
    }

    /**
     * A non-null subtitle is used for both the text and the description. Otherwise, the range is
     * formatted with item.time as the reference time.
     */
    protected fun bindSessionTitle(item: ScheduleEvent) {
        val timeRangeText: CharSequence?
        val timeRangeAccessibleText: CharSequence?
        if (item.subtitle != null) {
            timeRangeText = item.subtitle
            timeRangeAccessibleText = item.subtitle
        } else {
            val formatTimeRange = dateFormatter.formatDetailedTimeRange(item.time, item.startTime, item.endTime)
            timeRangeText = formatTimeRange.first
            timeRangeAccessibleText = formatTimeRange.second
        }

        time.text = timeRangeText
        time.contentDescription = timeRangeAccessibleText
    }

    override fun createContentView(parent: ViewGroup): View {
        // The view is inflated without being attached to parent, and its elevation is set to zero.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.section_schedule_detail, parent, false)
        view.elevation = 0.0f

        time = view.findViewById(R.id.tv_session_time)
        time.setTextAppearance(R.style.ScheduleDetailSessionTime)
        // setTextSize runs after setTextAppearance so that the dimension, in pixels, overrides any
        // size set by the style.
        time.setTextSize(TypedValue.COMPLEX_UNIT_PX, time.resources
            .getDimension(R.dimen.schedule_detail_session_time_text_size)
        )

        actionViewRow = view.findViewById(R.id.avr_action_container)
        actionDivider = view.findViewById(R.id.divider_action_container)

        // The factory builds action views from the registry.
        actionViewRow.recycler = ActionViewFactory(actionComponent.actionRegistry)
        // A bound reference evaluates actionHandlerLazy at this point, so the processor is created
        // here and not at the first click.
        actionViewRow.actionOnClick = actionHandlerLazy::invokeAction

        val actionLayoutConfig = scheduleAppComponent.typeFilters.loadConfig()
        // The controller lays out primary and secondary actions and acts as the row's layout
        // manager. When no actions remain, the row is GONE and the divider is INVISIBLE, so the
        // divider still takes up its space.
        ActionRowController(
            actionLayoutConfig.primaryActions, actionLayoutConfig.secondaryActions
        ).apply {
            emptyStateListener = { isEmpty ->
                if (isEmpty) {
                    actionViewRow.visibility = View.GONE
                    actionDivider.visibility = View.INVISIBLE
                } else {
                    actionViewRow.visibility = View.VISIBLE
                    actionDivider.visibility = View.VISIBLE
                }
            }
        }.also { actionViewRow.layoutManager = it }

        // Both cards are bound to the inflated view here, before bindSession can push data into
        // them.
        sessionStatusViewBinding = SessionStatusCard()
        typePhraseViewBinding = TypePhraseCard()

        typePhraseViewBinding.bindView(view)
        sessionStatusViewBinding.bindView(view)

        return view
    }

    /**
     * The id is the serial as a string, the same key that loadSession uses for its lookup and
     * filter. Venue, picture, subtitle and categories are left empty.
     */
    protected fun Event.toScheduleItem() =
        ScheduleItem(
            id = serial2.toString(),
            title = name(),
            startTime = epochMillisToZonedDateTime(startMillis),
            endTime = epochMillisToZonedDateTime(endDate.time),
            venue = null, pictureUrl = null, subtitle = null, categoryIds = emptyList(),
            timeDisplay = getColumn("time_display")
        )

    protected fun bindMeeting(meeting: Meeting) {
        updateTimeRange(meeting)
    }

    override fun isCollapsible(): Boolean = true

    /**
     * The qualified super call selects DetailsSection's implementation of onPause.
     */
    override fun onPause() = super<DetailsSection>.onPause()

    companion object

    protected fun getActionComponent(): ActionComponent {
        return actionComponent
    }

    /**
     * Like the other getters for lazy mappers, this creates the instance on the first call if it
     * does not exist yet.
     */
    fun getSessionBinder(): ScheduleSessionMapper {
        return scheduleTypeBinderLazy
    }

    fun getPhraseBinder(): TimelineSessionMapper {
        return phraseBinderLazy
    }

    protected fun getAppComponent(): ScheduleAppComponent {
        return scheduleAppComponent
    }

    protected fun getScreenComponent(): ScheduleDependencies {
        return scheduleScreenComponent
    }

    /**
     * Returns the SessionTransformer that mapSessions uses for privateSession items.
     */
    fun getTimeRangeFormatter(): SessionTransformer {
        return sessionBinderLazy
    }

    protected fun getActionHandler(): ActionInvocationProcessor {
        return actionHandlerLazy
    }

    /**
     * dateFormatter is assigned here rather than at its declaration. Its event time zone comes from a
     * ScheduleAppComponent fetched from ProductCore, not from the constructor argument.
     */
    init {
        dateFormatter = DefaultDateTimeFormatter(
            context,
            ProductCore.getInstance().getAppComponent(ScheduleAppComponent::class).createReporter().defaultTimezone
        )
    }
}
