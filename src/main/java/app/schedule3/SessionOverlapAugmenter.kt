/*
 * Inserts gap items into a schedule list where wrapped sessions run on past the plain sessions of
 * the same group. Items are walked in order: plain ScheduleItemDetail entries extend a plain end
 * time, and FilteredScheduleItemDelegate entries that wrap a detail are buffered with their time
 * ranges. Items sharing a startTime2 form a group only while they are adjacent, because any change
 * of that value closes the group. When a group closes, or a plain item follows buffered ones,
 * emitOverlap may add one ScheduleGapItem and then clears the buffer.
 */
package app.schedule3

import schedule2.FilterConfig
import app.schedule4.BreakItem
import app.schedule4.ScheduleGapItem
import app.schedule4.SessionItem
import com.pritelor.core.model.ObjectIdentifier
import data.catalog.FilterUseCase
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime
import schedule.FilteredScheduleItemDelegate
import schedule.ScheduleItem
import schedule.ScheduleItemDetail

class SessionOverlapAugmenter(private val config: FilterConfig): FilterUseCase {
    /**
     * Every input item is added to result exactly once, in input order, so input index i sits at
     * result position i plus the gaps already inserted; emitOverlap relies on this to place each
     * gap just before its first buffered item.
     */
    private fun mergeOverlaps(scheduleList: List<ScheduleItem>): List<ScheduleItem> {
        val result = mutableListOf<ScheduleItem>()

        // totalSessions counts plain and wrapped details, overlapSessions counts only wrapped
        // ones, and sessionsInDayStartTime counts the plain items of the current group.
        var totalSessions = 0
        var overlapSessions = 0
        var sessionsInDayStartTime = 0

        var insertedGaps = 0
        var gapInsertIndex = 0
        var groupStartTime: ZonedDateTime? = null
        var groupFirstStart: ZonedDateTime? = null
        var groupLatestEnd: ZonedDateTime? = null
        // These are the latest end of plain items and of buffered wrapped items in the current
        // run; resetGroup clears both.
        var currentGroupNonOverlapEnd: ZonedDateTime? = null
        var currentGroupOverlapEnd: ZonedDateTime? = null
        val currentOverlapSessions = mutableListOf<Pair<ZonedDateTime, ZonedDateTime>>()
        // Left unchanged by items that return early.
        var previousWasOverlap = false

        fun resetGroup() {
            currentGroupNonOverlapEnd = null;
            currentGroupOverlapEnd = null;
            currentOverlapSessions.clear();
        }

        fun emitOverlap(groupStart: ZonedDateTime?, end: ZonedDateTime?) {
            if (groupStart != null && end != null) {
                // A gap needs at least one plain item in the group and at least one buffered
                // wrapped item.
                if (sessionsInDayStartTime > 0 && currentOverlapSessions.size > 0) {
                    // Buffered sessions ending after end are left out of the gap, and the rest are
                    // ordered by start.
                    val orderedOverlapSessions =
                        currentOverlapSessions.filter { !it.second.isAfter(end) }.sortedBy { it.first }
                    // The gap starts where the plain items end, else at the earliest kept buffered
                    // start, else at the group's first start, else at groupStart.
                    val freeStart = currentGroupNonOverlapEnd
                        ?: (if (orderedOverlapSessions.isNotEmpty()) orderedOverlapSessions.firstOrNull()?.first else null)
                        ?: groupFirstStart ?: groupStart

                    // For example, plain 09:00–10:00 then wrapped 10:00–11:00 in one group gives
                    // freeStart 10:00 and end 11:00, so a 10:00–11:00 gap with sessionCount 1 goes
                    // in just before the wrapped item.
                    if (orderedOverlapSessions.isNotEmpty() && end.isAfter(freeStart)) {
                        val gapStart = freeStart
                        val gapEnd = end
                        // The id is built from the gap's offset times, so equal ranges give equal
                        // ids.
                        val gapId = ObjectIdentifier(GAP, "${gapStart.toOffsetDateTime()}-${gapEnd.toOffsetDateTime()}")
                        val gapItem =
                            ScheduleGapItem(gapId, day = groupStart, timeStart = gapStart, timeStop = gapEnd, sessionCount = orderedOverlapSessions.size);
                        result.add(gapInsertIndex + insertedGaps, gapItem);
                        insertedGaps++
                    }
                }
            }
            // The reset runs even when nothing is emitted, so buffered sessions never carry into
            // the next run.
            resetGroup();
        }

        scheduleList.forEachIndexed { index, item ->
            val startTime2 = item.startTime2 ?: run {
                // Items without a day are passed through unchanged.
                result.add(item)
                return@forEachIndexed
            }
            if (groupStartTime == null) {
                groupStartTime = startTime2
            }
            val scheduleItem = if (item is ScheduleItemDetail) {
                // The increment happens only when startTime2 matches the group already open; a
                // plain item that opens a new group is counted at the switch below instead.
                if (startTime2 == groupStartTime) {
                    sessionsInDayStartTime++
                }
                item
            } else {
                val isDelegate = item is FilteredScheduleItemDelegate
                // Delegates wrapping a BreakItem or SessionItem, and any other item that is not a
                // detail, pass through without touching counters or group state.
                if (isDelegate && (item.scheduleItem is BreakItem || item.scheduleItem is SessionItem)) {
                    result.add(item)
                    return@forEachIndexed
                }
                if (!isDelegate) {
                    result.add(item)
                    return@forEachIndexed
                }
                val wrappedItem = item.scheduleItem
                if (wrappedItem !is ScheduleItemDetail) {
                    // Without a time range the wrapped item takes no part in overlap handling
                    result.add(item)
                    return@forEachIndexed
                }
                // Timing for a wrapped item is read from the wrapped detail.
                overlapSessions++
                wrappedItem
            }
            val isOverlap = item !is ScheduleItemDetail
            totalSessions++
            val startTime = startTime2

            if (startTime != groupStartTime) {
                // close previous group
                val previousEnd = currentGroupOverlapEnd ?: groupLatestEnd ?: startTime
                // The closing end is the earlier of the previous end and this item's start; for
                // example, a previous overlap end of 11:00 and a start of 10:30 close the group at
                // 10:30.
                val groupEnd = if (scheduleItem.startTime.isBefore(previousEnd)) scheduleItem.startTime else previousEnd;
                emitOverlap(groupStartTime, groupEnd);
                groupFirstStart = null;
                groupLatestEnd = null
                // A plain item opening the new group starts the count at 1, because the increment
                // above compared against the old group.
                sessionsInDayStartTime = if (!isOverlap) 1 else 0;
                groupStartTime = startTime;
            }
            else {
                if (previousWasOverlap && !isOverlap) {
                    // overlap lock ends after the most recent overlapping item ends, but before current non-overlapping item starts
                    emitOverlap(groupStartTime, scheduleItem.startTime);
                }
            }

            if (groupFirstStart == null) {
                groupFirstStart = scheduleItem.startTime;
            }
            if (groupLatestEnd == null || scheduleItem.endTime.isAfter(groupLatestEnd!!)) {
                groupLatestEnd = scheduleItem.endTime;
            }

            if (isOverlap) {
                if (currentGroupNonOverlapEnd != null && scheduleItem.startTime.isBefore(currentGroupNonOverlapEnd!!)) {
                    // Starts before the non-overlapping sessions end: keep it without buffering
                    result.add(item);
                    return@forEachIndexed;
                }

                // Buffer overlap
                if (currentOverlapSessions.size == 0) {
                    // The gap position is taken from the first item buffered in this run.
                    gapInsertIndex = index;
                }
                if (currentGroupOverlapEnd == null || scheduleItem.endTime.isAfter(currentGroupOverlapEnd!!)) {
                    currentGroupOverlapEnd = scheduleItem.endTime;
                }
                currentOverlapSessions.add(scheduleItem.startTime to scheduleItem.endTime);
            }
            else {
                if (currentGroupNonOverlapEnd == null || scheduleItem.endTime.isAfter(currentGroupNonOverlapEnd!!)) {
                    currentGroupNonOverlapEnd = scheduleItem.endTime;
                }
            }

            // Buffered and plain items alike stay in place; gaps are only added around them.
            result.add(item);
            previousWasOverlap = isOverlap;
        }

        // Close the last group unless every session was an overlapping one
        if (totalSessions != overlapSessions) {
            val overlapAllGroupEnd = groupStartTime
            // Emit final group
            val finalOverlapEnd =
                currentGroupOverlapEnd ?: groupLatestEnd ?: overlapAllGroupEnd
            emitOverlap(
                groupStartTime,
                finalOverlapEnd
            )
        }

        return result;
    }

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // When agenda gaps are hidden, the upstream is returned unchanged.
        if (!config.isAgendaGapsVisible) return upstream
        return upstream.map { mergeOverlaps(it) }
    }
}
