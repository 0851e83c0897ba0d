package app.discover.usecase

import app.actions2.ActionsUseCase
import schedule2.FilterConfig
import schedule.FilteredScheduleItem
import schedule.ScheduleItem
import schedule.ScheduleItemDetail
import app.schedule3.ScheduleGrouper
import app.upnext.UpNextSessions
import data.catalog.EventTypeUseCase
import data.catalog.FilterNameSource
import data.catalog.SessionTypeSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.rx2.asFlow
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

/**
 * Query sessions happening today or tomorrow, providing a limited list of upcoming sessions grouped as items
 * and the total number of sessions available.
 *
 * Returns a Flow that emits an UpNextSessions after fetching and processing is complete.
 *
 * @property config The configuration providing the time zone.
 * @property sessionsUseCase The use case for fetching the sessions.
 * @property upNextFilter The filter applied to the Up Next sessions.
 * @property extraDataUseCase The use case adding extra data to the sessions.
 * @property actionsUseCase The use case adding actions to the sessions.
 */
class UpNextSessionsUseCase(
    private val config: FilterConfig,
    private val sessionsUseCase: SessionTypeSource,
    private val upNextFilter: FilterNameSource,
    private val extraDataUseCase: EventTypeUseCase,
    private val actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
) : TimeSlotFlowSource {
    private val mapper = ScheduleGrouper()

    /** Keep only sessions that start between [time] and the end of the range and end after the range starts. */
    private fun filterByRange(
        time: ZonedDateTime,
        range: UpNextTimeRange,
        sessions: List<ScheduleItemDetail>,
    ): List<ScheduleItemDetail> =
        sessions
            .filter { item ->
                (item.startTime >= time && item.startTime < range.timeStop && item.endTime > range.timeStart)
            }

    private fun groupSessions(
        integer: Int?,
        sessions: List<ScheduleItem>,
    ): UpNextSessions {
        // Remove any special items before counting and grouping the rest
        val items = sessions.filter { it !is FilteredScheduleItem }
        val totalItems = items.size
        val sessionMap =
            items
                .let { if (integer == null) it else it.take(integer) }
                .groupBy(mapper.keySelector)
        return UpNextSessions(totalItems, sessionMap)
    }

    override fun getTimeSlotFlow(
        timeframe: DayOption,
        integer: Int?,
        time: ZonedDateTime?,
    ): Flow<UpNextSessions> {
        // The start moves into the configured time zone first, so day boundaries follow that zone
        // rather than the caller's.
        var timeStart = (time ?: ZonedDateTime.now()).withZoneSameInstant(config.timeZone)
        timeStart =
            when (timeframe) {
                // Tomorrow starts at midnight after the given time, e.g. 15:30 on the 4th becomes
                // 00:00 on the 5th.
                DayOption.TOMORROW -> timeStart.plusDays(1).truncatedTo(ChronoUnit.DAYS)
                DayOption.TODAY -> timeStart // we're already starting today
            }
        // The stop is the midnight after the start, so the range never crosses into a second day;
        // for today from 15:30 on the 4th it ends at 00:00 on the 5th.
        val timeStop = timeStart.plusDays(1).truncatedTo(ChronoUnit.DAYS)
        return getSessionsInRange(UpNextTimeRange(timeStart, timeStop), integer)
    }

    /** Fetches sessions in [range], then returns the grouped and marked list. */
    fun getSessionsInRange(
        range: UpNextTimeRange,
        integer: Int?,
    ): Flow<UpNextSessions> =
        sessionsUseCase
            .fetchTypes()
            .map { sessions ->
                filterByRange(range.timeStart.truncatedTo(ChronoUnit.DAYS), range, sessions)
            }
            // Add extra data to the sessions
            .compose(extraDataUseCase)
            // Add actions to the sessions
            .compose(actionsUseCase)
            // Apply the Up Next filter
            .compose(upNextFilter)
            .map { list ->
                groupSessions(integer, list)
            }
            .asFlow()

    data class UpNextTimeRange(
        val timeStart: ZonedDateTime,
        val timeStop: ZonedDateTime,
    )
}
