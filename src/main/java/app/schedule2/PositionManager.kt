/*
 * Tracks a paged schedule screen's selected page, selected day and one schedule position per page,
 * along with the scroll updates to run next. update builds the first state from the generator's
 * current position on each page, or takes the caller's state, and then applies the constructor's
 * intent through applyIntent. refresh carries a state over to reloaded data when the page types
 * are unchanged; otherwise it rebuilds the state. Each step returns new position data built by
 * copy or by constructor.
 */
package app.schedule2

import app.schedule.model.ScheduleDataViewModel as ScheduleData
import app.schedule2.PositionDataViewModel as PositionData
import app.schedule.model.findScheduleId
import app.schedule.model.findScheduleItem
import app.schedule.model.findScheduleItemById
import app.schedule.model.indexOfTime
import deeplink.ParsedRoute
import java.time.ZonedDateTime

/**
 * The intent is fixed for the instance. The generator gives each page's current schedule id and
 * may return Absent.
 */
open class PositionManager(
    private val generator: NowPositionFinder,
    private val intent: PositionIntent?,
) {
    /**
     * Returns null only for null input. The default day is the time of the selected page's item
     * for its id, else the time of its item at index 0, else the first input day.
     */
    protected open fun createPositionData(
        input: ScheduleData?,
        nextPositionIdList: List<Any?>,
        pageIndex: Int,
    ): PositionData? {
        if (input == null) return null
        val pageDataList = input.pages
        val inputDays = input.days

        val target = findScheduleItemById(pageDataList, pageIndex, nextPositionIdList.getOrNull(pageIndex))

        val default = target?.time
            ?: findScheduleItem(pageDataList, pageIndex, 0)?.time
            ?: inputDays.firstOrNull()?.day

        // zip stops at the shorter of pages and ids. The lambda's pageIndex shadows the parameter
        // and counts through every page.
        val schedule = pageDataList.zip(nextPositionIdList).mapIndexed { pageIndex, (_, id) ->
            val id2 = findScheduleId(pageDataList, pageIndex, id)
            // an absent position keeps no id
            val id3 = if (id2 != null && id !is NowPositionFinder.Absent) {
                id
            } else {
                null
            }
            val xx = findScheduleItem(pageDataList, pageIndex, id2)
            PositionIntent.Schedule(
                index = id2,
                id = id3,
                pageIndex = pageIndex,
                day = xx?.time,
            )
        }

        val defaultDayIntent = PositionIntent.Day(
            index = indexOfTime(inputDays, default),
            day = default,
        )
        val defaultPageIntent = PositionIntent.Page(
            index = pageIndex,
            day = default
        )
        // The first updates scroll to the selected page's schedule position without smooth
        // scrolling, and that position is also recorded as the user's choice.
        return PositionData(
            pagePosition = defaultPageIntent,
            dayPosition = defaultDayIntent,
            schedulePositions = schedule,
            updates = listOf(PositionUpdate(schedule[pageIndex], false)),
            userSchedulePosition = schedule[pageIndex],
        )
    }

    /**
     * Rebuilds every page's schedule position from nextPositionIdList and keeps an id only when it
     * resolves to an index. With null input, all indexes, ids and days are null.
     */
    protected open fun applyDayIntent(
        position: PositionIntent.Day,
        positionData: PositionData,
        input: ScheduleData?,
        nextPositionIdList: List<Any?>,
    ): PositionData {
        val currentPageIndex = positionData.pagePosition.index
        val selectedDatePositionDataList = nextPositionIdList.mapIndexed { pageIndex, id ->
            val id2 = input?.pages?.let { findScheduleId(it, pageIndex, id) }
            val id3 = if (id2 != null) id else null
            PositionIntent.Schedule(
                index = id2,
                id = id3,
                pageIndex = pageIndex,
                day = input?.pages?.let { findScheduleItem(it, pageIndex, id2) }?.time,
            )
        }

        // Only the current page gets a smooth-scroll update. An out-of-range page index leaves
        // updates null.
        val target = selectedDatePositionDataList.getOrNull(currentPageIndex)

        return positionData.copy(
            dayPosition = position,
            schedulePositions = selectedDatePositionDataList,
            updates = target?.let { listOf(PositionUpdate(it, true)) },
            userDayPosition = position
        )
    }

    /**
     * Switches the page and scrolls, not smoothly, to that page's saved schedule position. The
     * input and the id list are unused.
     */
    protected open fun applyPageIntent(
        position: PositionIntent.Page,
        positionData: PositionData,
        input: ScheduleData?,
        nextPositionIdList: List<Any?>,
    ): PositionData {
        val currentPageIndex = position.index

        val target = positionData.schedulePositions
            .getOrNull(currentPageIndex)

        return positionData.copy(
            pagePosition = position,
            updates = target?.let { listOf(PositionUpdate(it, false)) },
        )
    }

    protected open fun applyIntent(
        positionUpdate: PositionIntent,
        positionData: PositionData,
        schedule: ScheduleData?,
        nextPositionIdList: List<Any?>,
    ): PositionData = when (positionUpdate) {
        is PositionIntent.Day -> applyDayIntent(positionUpdate, positionData, schedule, nextPositionIdList)
        is PositionIntent.Schedule -> applyScheduleIntent(positionUpdate, positionData, schedule, nextPositionIdList)
        is PositionIntent.Page -> applyPageIntent(positionUpdate, positionData, schedule, nextPositionIdList)
    }

    /**
     * The intent's page takes the intent as it is. Every other page looks up the same id and falls
     * back to its own entry in nextPositionIdList.
     */
    protected open fun applyScheduleIntent(
        positionIntent: PositionIntent.Schedule,
        positionData: PositionData,
        schedule: ScheduleData?,
        nextPositionIdList: List<Any?>,
    ): PositionData {
        val currentPageIndex = positionData.pagePosition.index
        val currentDayIndex = schedule?.let {
            indexOfTime(it.days, positionIntent.day)
        }
        val newDayPosition = PositionIntent.Day(
            index = currentDayIndex,
            day = positionIntent.day
        )

        val selectedDatePositionDataList = positionData.schedulePositions
            .mapIndexed { pageIndex, previous ->
                if (pageIndex == currentPageIndex) {
                    positionIntent
                } else {
                    // find the same schedule across all pages
                    val idx = schedule?.pages?.let { findScheduleId(it, pageIndex, positionIntent.id) }
                        ?: schedule?.pages?.let { findScheduleId(it, pageIndex, nextPositionIdList.getOrNull(pageIndex)) }

                    val i = schedule?.pages?.let { findScheduleItem(it, pageIndex, idx) }

                    // The stored id comes from the found item, not from the id that was searched
                    // for.
                    val id = i?.let { if (idx != null) it.id else null }

                    PositionIntent.Schedule(
                        index = idx,
                        id = id,
                        pageIndex = pageIndex,
                        day = i?.time,
                    )
                }
            }
        // the day position follows the schedule only when the intent is on the current page
        // and the day changed.
        val update = newDayPosition.takeIf {
            // Equality compares index and day, so the same day at the same index emits no update.
            newDayPosition != positionData.dayPosition && currentPageIndex == positionIntent.pageIndex
        }

        return positionData.copy(
            dayPosition = update ?: positionData.dayPosition,
            schedulePositions = selectedDatePositionDataList,
            updates = update?.let { listOf(PositionUpdate(it, true)) },
            userSchedulePosition = positionIntent
        )
    }

    /**
     * When user is given, it replaces the freshly built data, but the intent is still applied on
     * top of it.
     */
    open fun update(
        data: ScheduleData?,
        user: PositionData? = null,
        route: ParsedRoute? = null
    ): PositionData? {
        val positionIdList = data?.pages?.map {
            generator.findCurrentPosition(it, intent)
        }
        // With no matching page type the result is -1, which coerceAtLeast turns into 0, the first
        // page.
        val pageIndex = data?.pages?.indexOfFirst {
            it.pageType.urlType == route?.page
        }?.coerceAtLeast(0)

        return if (data != null && positionIdList != null && pageIndex != null) {
            val pos = user ?: createPositionData(data, positionIdList, pageIndex) ?: return null
            intent?.let { applyIntent(it, pos, data, positionIdList) } ?: pos
        } else {
            null
        }
    }

    /**
     * Returns an adapted copy of user when possible. Otherwise it rebuilds the state as on first
     * load, with no intent.
     */
    open fun refresh(
        data: ScheduleData?,
        newData: ScheduleData,
        user: PositionData?,
        route: ParsedRoute?
    ): PositionData? {
        // Carrying the state over needs a previous state, an identical list of page types, and a
        // current page index that still exists in newData.
        if (user != null &&
            data?.pages?.map { it.pageType } == newData.pages.map { it.pageType } &&
            newData.pages.getOrNull(user.pagePosition.index) != null
        ) {
            // same page types: carry the previous positions over to the new data
            val oldPages = data.pages
            val newPages = newData.pages
            val currentPageIndex = user.pagePosition.index
            val selectedId = user.userSchedulePosition?.id
            val schedulePositions = user.schedulePositions.toMutableList()
            var dayPosition = user.dayPosition
            for (page in 0 until newPages.size) {
                val prevData = oldPages[page]
                val nextData = newPages[page]
                // A page whose schedule ids are unchanged keeps its previous position.
                if (prevData.hasSameScheduleIds(nextData)) continue

                var nextIndex: Int?
                var nextId: Any?
                if (selectedId != null) {
                    // Search order on a changed page: the selected id, then the item now at that
                    // id's old index, then the item at this page's stored index, then the
                    // generator's position for the user's day, then this page's stored id.
                    nextIndex = nextData.scheduleIdIndexMap[selectedId]
                    nextId = if (nextIndex != null) selectedId else null
                    if (nextIndex == null && nextId == null) {
                        // the selected schedule's previous index
                        val prevIndex = prevData.scheduleIdIndexMap[selectedId]
                        // Example: selected id A sat at index 3 and is now gone; if newData has B
                        // at index 3, the page moves to B at index 3.
                        val id = nextData.scheduleIndexIdMap[prevIndex]
                        if (prevIndex != null && id != null) {
                            nextId = id
                            nextIndex = prevIndex
                        }
                    }
                    if (nextIndex == null && nextId == null) {
                        // the index this page had before
                        val prevIndex = user.schedulePositions[page].index
                        val id = nextData.scheduleIndexIdMap[prevIndex]
                        if (prevIndex != null && id != null) {
                            nextIndex = prevIndex
                            nextId = id
                        }
                    }
                } else {
                    nextIndex = null
                    nextId = null
                }
                if (nextIndex == null && nextId == null) {
                    // This is also the first step when nothing was selected. An Absent result
                    // leaves both values null.
                    val current = generator.findCurrentPosition(nextData, user.userDayPosition)
                    if (current != NowPositionFinder.Absent) {
                        nextIndex = nextData.scheduleIdIndexMap[current]
                        nextId = current
                    }
                }
                // Covers a generator result with no index, such as a ZonedDateTime, by trying the
                // page's stored id.
                if (nextIndex == null && (nextId == null || nextId is ZonedDateTime)) {
                    val previousId = user.schedulePositions[page].id
                    val index = nextData.scheduleIdIndexMap[previousId]
                    if (index != null) {
                        nextId = previousId
                        nextIndex = index
                    }
                }

                // A page changes only when its id maps to an item with a time. The day follows
                // only on the current page, and the schedule entry needs both an index and an id.
                val time = nextData.scheduleMap[nextId]?.time
                if (time != null) {
                    if (page == currentPageIndex) {
                        dayPosition = PositionIntent.Day(indexOfTime(newData.days, time), time)
                    }
                    if (nextIndex != null && nextId != null) {
                        schedulePositions[page] = PositionIntent.Schedule(nextIndex, nextId, page, time)
                    }
                }
            }
            // Updates scroll to the day first and then to the current page's schedule, neither of
            // them smoothly.
            return user.copy(
                pagePosition = user.pagePosition.copy(day = dayPosition.day),
                dayPosition = dayPosition,
                schedulePositions = schedulePositions,
                updates = listOf(
                    PositionUpdate(
                        dayPosition,
                        smoothScroll = false,
                    ),
                    PositionUpdate(schedulePositions[currentPageIndex], false)
                ),
            )
        }
        // Ignores user and lets the generator pick each page's position from scratch.
        val pageIndex =
            newData.pages.indexOfFirst { it.pageType.urlType == route?.page }.coerceAtLeast(0)
        val positionList = newData.pages.map { generator.findCurrentPosition(it, null) }
        return createPositionData(newData, positionList, pageIndex)
    }
}
