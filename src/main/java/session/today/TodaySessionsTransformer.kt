/*
 * Turns each emitted list of schedule items into a map of day sections for today and tomorrow.
 * apply sends every upstream emission through groupByDay. groupByDay reads the clock once, files
 * each item that is not a FilteredScheduleItem and has a start time under the matching day key,
 * and drops the rest. Empty days are removed, and if both days are empty a single placeholder is
 * put under today's key.
 */
package session.today

import io.reactivex.Observable
import data.catalog.GroupedFilterUseCase
import schedule.FilteredScheduleItem
import schedule.PageKey
import schedule.ScheduleItem
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

class TodaySessionsTransformer (
   private val semantics: SemanticsStrings,
   private val now: () -> ZonedDateTime
) : GroupedFilterUseCase {
   /**
    * Each header string is fetched from semantics once, on first use, and reused for later
    * emissions.
    */
   private val todayTitle: Lazy<String> = lazy { semantics.getTodayHeader() }
   private val tomorrowTitle: Lazy<String> = lazy { semantics.getTomorrowHeader() }
   private val emptyTitle: Lazy<String> = lazy { semantics.getUpcomingSessions() }

   private fun groupByDay(sessions: List<ScheduleItem>): MutableMap<PageKey, List<ScheduleItem>> {
      val now = now()
      val todayTime = now.truncatedTo(ChronoUnit.DAYS)
      val tomorrowTime = now.plusDays(1).truncatedTo(ChronoUnit.DAYS)
      val today = TodaySessionListGroup(getTodayTitle(), todayTime)
      val tomorrow = TodaySessionListGroup(getTomorrowTitle(), tomorrowTime)
      val result = mutableMapOf<PageKey, List<ScheduleItem>>()
      result[today] = mutableListOf()
      result[tomorrow] = mutableListOf()
      sessions.forEach {
         if (it !is FilteredScheduleItem) {
            var key: TodaySessionListGroup? = null
            // Items without a start time are skipped, and so are items dated on any other day.
            val date = it.startTime2?.toLocalDate() ?: return@forEach
            if(date == todayTime.toLocalDate()) {
               key = today
            } else if (date == tomorrowTime.toLocalDate()) {
               key = tomorrow
            }

            key ?: return@forEach

            (result[key] as? MutableList<ScheduleItem>)?.apply {
               add(it)
            }

         }
      }
      // mutableMapOf keeps insertion order, so today stays before tomorrow when both remain.
      val isToday = result[today]?.isEmpty() ?: true
      val isTomorrow = result[tomorrow]?.isEmpty() ?: true
      if (isToday) {
         result.remove(today)
      }
      if (isTomorrow) {
         result.remove(tomorrow)
      }
      // With no sessions on either day, show a single placeholder under today
      if (isToday && isTomorrow) {
         val emptyTitle = getEmptyTitle()
         result[today] = listOf(TodaySessionListEmpty(emptyTitle, todayTime))
      }
      return result
   }

   private fun getTodayTitle() = todayTitle.value
   private fun getTomorrowTitle() = tomorrowTitle.value
   private fun getEmptyTitle() = emptyTitle.value

   override fun apply(upstream: Observable<List<ScheduleItem>>): Observable<Map<PageKey, List<ScheduleItem>>> {
      return upstream.map { groupByDay(it) }
   }
}
