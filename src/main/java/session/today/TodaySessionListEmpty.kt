/*
 * A placeholder schedule item for a day with no sessions. Its start time is the given day, and its
 * id joins the fixed type "today_empty" with that day's text, so placeholders for the same day
 * share an id.
 */
package session.today

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import schedule.ScheduleItem
import java.time.ZonedDateTime

class TodaySessionListEmpty(
   val title: String,
   private val day: ZonedDateTime
) : ScheduleItem {
   override val startTime2: ZonedDateTime get() = day
   private val emptyId = ObjectIdentifier(ObjectType("today_empty"), day.toString())
   override val id: ObjectIdentifier get() = emptyId

   /**
    * Equality and the hash use only the title and the day. ZonedDateTime equality also compares
    * the zone.
    */
   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is TodaySessionListEmpty) return false

      if (title != other.title) return false
      if (startTime2 != other.startTime2) return false

      return true
   }

   override fun hashCode(): Int {
      return 31 * title.hashCode() + startTime2.hashCode()
   }

   override fun toString(): String {
      return "TodaySessionListEmpty(title=$title, day=$startTime2)"
   }
}
