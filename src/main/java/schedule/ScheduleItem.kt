/*
 * Base contract for schedule entries: an identifiable item with a start time.
 */
package schedule

import com.pritelor.core.model.Identifiable
import java.time.ZonedDateTime

interface ScheduleItem : Identifiable {
    /** Start Time */
    val startTime2: ZonedDateTime
}
