/*
 * Converts schedule content into the view-model items the schedule screen shows. Each raw item is
 * sent to a mapper chosen by the item's exact runtime class. Each group of items is opened by a
 * section header, and an empty section gets a placeholder. transformPage also builds
 * id-to-position maps in both directions for each page. The Rx transformers wrap the list
 * conversions so streams can use them with compose.
 */
package app.schedule.viewmodel

import app.filter.CountedItem
import schedule2.FilterConfig
import app.schedule4.DayPageKey
import app.schedule4.TimedEntry
import app.schedule.model.DaySectionViewModel
import app.schedule.model.DefaultEventDayViewModel
import app.schedule.model.DefaultScheduleEmptyDayViewModel
import app.schedule.model.EmptyDayViewModel
import app.schedule.model.EmptyScheduleItem
import app.schedule.model.EventDayViewModel
import app.schedule.model.ScheduleItem
import app.schedule.model.SchedulePageViewModel
import app.schedule.model.UntimedScheduleItem
import schedule.FilteredScheduleItem
import schedule.PageKey
import schedule.ScheduleContent
import schedule.ScheduleItemDetail
import schedule.UrlTyped
import app.semantics.ScheduleSemantics
import app.sponsorship2.SponsorshipMapper

open class ScheduleTransformer(
    private val semantics: ScheduleSemantics,
    private val config: FilterConfig
) {
    /**
     * The key is the exact Java class of the item, so an instance of a subclass of a registered
     * class finds no mapper.
     */
    private val transformers = mutableMapOf<Class<*>, SectionItemMapping<*, *>>()

    /**
     * These are the default mappers. A later registerTransformer call for the same item class
     * replaces the default.
     */
    init {
        registerTransformer(SessionMapper())
        registerTransformer(SponsorshipMapper())
        registerTransformer(DayMapper())
        registerTransformer(SectionItemMapper())
        registerTransformer(ExtraSessionMapper())
    }

    fun registerTransformer(transformer: SectionItemMapping<*, *>) {
        transformers[transformer.getItemClass().java] = transformer
    }

    /**
     * This also returns an empty list when pageList itself is empty. A page whose items are all
     * filtered still gets its own page model here, and transformPage then clears that model.
     */
    open fun transformPages(pageList: List<ScheduleContent>): List<SchedulePageViewModel> {
        if (pageList.all { it.items.isEmpty() }) {
            return emptyList()
        }
        return pageList.map(::transformPage)
    }

    /**
     * Each key gets a section header even if all of its items are filtered out. Items with no
     * mapper are dropped, and no empty-day placeholder is added here.
     */
    open fun transformSessionsMap(groupedSessions: Map<PageKey, List<schedule.ScheduleItem>>): List<ScheduleItem> {
        return groupedSessions.flatMap { entry ->
            val sectionViewModel = createSectionViewModel(entry.key)
            listOf<ScheduleItem>(sectionViewModel).plus(entry.value.mapNotNull {
                if (it is FilteredScheduleItem) return@mapNotNull null
                transformScheduleItem(it, sectionViewModel)
            })
        }
    }

    /**
     * Positions are counted across the whole page. For example, group A with two mapped items
     * gives header 0 and items 1 and 2, and the next group's header lands at 3. An empty group
     * gives header p and placeholder p+1. A repeated id replaces the earlier entry in model and
     * idToPosition, while positionToId keeps both positions.
     */
    open fun transformPage(page: ScheduleContent): SchedulePageViewModel {
        val model = LinkedHashMap<Any?, ScheduleItem>()
        val idToPosition = LinkedHashMap<Any?, Int>()
        val positionToId = LinkedHashMap<Int, Any?>()
        var position = 0
        var pageEmpty = true
        for ((group, items) in page.items) {
            var sectionViewModel: UntimedScheduleItem? = null
            var sectionEmpty = true
            for (item in items) {
                // The header is created only when the first unfiltered item appears. A group whose
                // items are all filtered goes through the empty-section branch below instead.
                if (item !is FilteredScheduleItem) {
                    if (sectionViewModel == null) {
                        sectionViewModel = createSectionViewModel(group)
                        model[sectionViewModel.id] = sectionViewModel
                        idToPosition[sectionViewModel.id] = position
                        positionToId[position] = sectionViewModel.id
                    }
                    val viewModel = transformScheduleItem(item, sectionViewModel)
                    if (viewModel != null) {
                        model[viewModel.id] = viewModel
                        // Position is advanced before it is assigned, so the first item sits one
                        // slot after its header.
                        position++
                        idToPosition[viewModel.id] = position
                        positionToId[position] = viewModel.id
                    }
                    // The page and section count as non-empty even when no mapper is found for the
                    // item.
                    pageEmpty = false
                    sectionEmpty = false
                }
            }
            // This branch also runs for a group that has no items at all.
            if (sectionEmpty) {
                if (sectionViewModel == null) {
                    sectionViewModel = createSectionViewModel(group)
                    model[sectionViewModel.id] = sectionViewModel
                    idToPosition[sectionViewModel.id] = position
                    positionToId[position] = sectionViewModel.id
                }
                val emptyDay = createPageSection(page.pageType, sectionViewModel)
                if (emptyDay != null) {
                    model[emptyDay.id] = emptyDay
                    position++
                    idToPosition[emptyDay.id] = position
                    positionToId[position] = emptyDay.id
                }
            }
            // This step leaves the header and its items in place and moves past the last slot
            // used, ready for the next group's header.
            position++
        }
        // a page with only filtered items shows nothing
        if (pageEmpty) {
            model.clear()
            idToPosition.clear()
            positionToId.clear()
        }
        return SchedulePageViewModel(page.name, model as Map<Any, ScheduleItem>, idToPosition, positionToId, page.pageType, page.filterId, page.authState)
    }

    @Suppress("UNCHECKED_CAST")
    open fun transformScheduleItem(
        scheduleItem: schedule.ScheduleItem,
        sectionViewModel: UntimedScheduleItem
    ): ScheduleItem? {
        // A CountedItem's counts are passed to the mapper as its actions map; other items pass
        // null.
        val (item, state) = if (scheduleItem is CountedItem) {
            scheduleItem to scheduleItem.getCounts()
        } else {
            scheduleItem to null
        }
        val transformer = transformers[item::class.java] as SectionItemMapping<schedule.ScheduleItem, ScheduleItem>?
        return transformer?.mapItem(item, sectionViewModel, state)
    }

    /**
     * Only the agenda and schedule tabs get a placeholder. It uses the semantics texts and the
     * section's time. Every other tab gets null, so no placeholder is added.
     */
    open fun createPageSection(pageType: UrlTyped, sectionViewModel: UntimedScheduleItem): EmptyDayViewModel? {
        return when (pageType) {
            UrlTyped.ScheduleTab.MY_AGENDA -> DefaultScheduleEmptyDayViewModel(semantics.agendaEmptyDayTitle, semantics.agendaEmptyDaySubtitle, sectionViewModel.time)
            UrlTyped.ScheduleTab.SCHEDULE -> DefaultScheduleEmptyDayViewModel(semantics.scheduleEmptyDayTitle, semantics.scheduleEmptyDaySubtitle, sectionViewModel.time)
            else -> null
        }
    }

    /**
     * Every key that is not a DayPageKey maps to the same EmptyScheduleItem, so those headers
     * share one id in a page model.
     */
    open fun createSectionViewModel(sessionGroup: PageKey): UntimedScheduleItem {
        return when (sessionGroup) {
            is DayPageKey -> DaySectionViewModel(sessionGroup.day)
            else -> EmptyScheduleItem
        }
    }

    open fun transformEventDay(eventDay: TimedEntry): EventDayViewModel {
        return DefaultEventDayViewModel(eventDay.time, eventDay.isActive)
    }

    open fun pagesTransformer(): io.reactivex.ObservableTransformer<List<ScheduleContent>, List<SchedulePageViewModel>> =
        io.reactivex.ObservableTransformer { upstream ->
            upstream.map(::transformPages)
        }

    open fun sessionsTransformer(): io.reactivex.ObservableTransformer<Map<PageKey, List<schedule.ScheduleItem>>, List<ScheduleItem>> =
        io.reactivex.ObservableTransformer { upstream ->
            upstream.map(::transformSessionsMap)
        }
}
