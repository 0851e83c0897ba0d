/*
 * Lookup helpers over schedule pages and days: a day's index by time, an item id's list position,
 * and an item by id or by position. A null or out-of-range page index, or an unknown key, gives
 * null; the top-level functions only forward to the extensions.
 */
package app.schedule.model

import java.time.ZonedDateTime

// INDEX INFO
fun List<EventDayViewModel>.indexOfTime(time: ZonedDateTime): Int? {
    // Needs an exact equality match of day to time; indexOfFirst returns -1 when nothing matches,
    // which becomes null.
    return indexOfFirst { it.day == time }
        .takeIf { it > -1 }
}

// END INDEX INFO

// ID
fun List<SchedulePageViewModel>.findScheduleId(pageIndex: Int?, id: Any?): Int? {
    val schedulePage = getOrNull(pageIndex ?: -1)
    // An exact id match wins. The time fallback scans keys in the map's iteration order, so it
    // finds the nearest later time only if the keys are stored in ascending time order. Ids that
    // are not times get no fallback.
    val idIndexMap = schedulePage?.scheduleIdIndexMap

    // Falls back to the first time key that is not before the given time
    return idIndexMap?.get(id)
            ?: (id as? ZonedDateTime)?.let { time ->
                idIndexMap?.keys
                        ?.firstOrNull { (it as? ZonedDateTime)?.isBefore(time) == false }
                        ?.let { idIndexMap[it] }
            }
}
// END ID

// ID
fun List<SchedulePageViewModel>.findScheduleItemById(pageIndex: Int?, id: Any?): ScheduleItem? {
    val schedulePage = getOrNull(pageIndex ?: -1) ?: return null
    return schedulePage.scheduleMap[id]
}

fun List<SchedulePageViewModel>.findScheduleItem(pageIndex: Int?, itemIndex: Int?): ScheduleItem? {
    val schedulePage = getOrNull(pageIndex ?: -1) ?: return null
    // Maps the position back to its id, then the id to its item; a missing position or id yields
    // null.
    val schedId = schedulePage.scheduleIndexIdMap[itemIndex ?: -1] ?: return null
    return schedulePage.scheduleMap[schedId]
}
// END ID

// plain-call forms used by app.schedule2.PositionManager
@JvmName("indexOfTimeIn") fun indexOfTime(days: List<EventDayViewModel>, time: ZonedDateTime?): Int? = time?.let { days.indexOfTime(it) }
@JvmName("findScheduleIdIn") fun findScheduleId(pages: List<SchedulePageViewModel>, pageIndex: Int?, id: Any?): Int? = pages.findScheduleId(pageIndex, id)
@JvmName("findScheduleItemByIdIn") fun findScheduleItemById(pages: List<SchedulePageViewModel>, pageIndex: Int?, id: Any?): ScheduleItem? = pages.findScheduleItemById(pageIndex, id)
@JvmName("findScheduleItemIn") fun findScheduleItem(pages: List<SchedulePageViewModel>, pageIndex: Int?, itemIndex: Int?): ScheduleItem? = pages.findScheduleItem(pageIndex, itemIndex)
