package app.schedule3

import io.reactivex.ObservableTransformer as w_2
import schedule.ScheduleItemDetail
import app.schedule4.TimedEntry

/**
 * Maps a list of ScheduleItemDetail to a list of TimedEntry.
 */
interface ItemTransformer : w_2<List<ScheduleItemDetail>, List<TimedEntry>>
