/*
 * Rx transformer reducing each ScheduleItem list to one ScheduleContent, and exposing a required
 * UrlTyped summary.
 */
package data.catalog

import io.reactivex.ObservableTransformer
import schedule.ScheduleContent
import schedule.ScheduleItem
import schedule.UrlTyped

interface StatusUseCase : ObservableTransformer<List<ScheduleItem>, ScheduleContent> {
    val summary: UrlTyped
}
