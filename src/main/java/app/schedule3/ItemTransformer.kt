/*
 * Rx transformer that converts schedule detail lists into lists of TimedEntry.
 */
package app.schedule3

import io.reactivex.ObservableTransformer
import schedule.ScheduleItemDetail
import app.schedule4.TimedEntry

interface ItemTransformer : ObservableTransformer<List<ScheduleItemDetail>, List<TimedEntry>>
