/*
 * Empty-day view model whose time is its day, whose subtitle is always empty and whose id is one
 * shared object.
 */
package app.today

import app.schedule.model.EmptyDayViewModel
import java.time.ZonedDateTime

data class TodayListEmptyVM(override val title: String, val day: ZonedDateTime?) : EmptyDayViewModel {

    override val time: ZonedDateTime? get() = day

    override val subtitle: String = ""

    override val id: Any = EmptyId
    object EmptyId
}
