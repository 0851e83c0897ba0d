package schedule2

import java.time.ZoneId

/**
 * Unless overridden, the temporal filter is on and agenda gaps are hidden.
 */
interface FilterConfig {
    val isTemporalFilterEnabled: Boolean
        get() = true

    val schedulePages: String
    val actionBarLayout: String
    val isAgendaGapsVisible: Boolean
        get() = false

    val isAgendaForceLogin: Boolean
    val isFiltersHidden: Boolean

    val timeZone: ZoneId
    val defaultTimezone: String

    val isTimeZoneOverridden: Boolean

    val filterSelectAllMinSubcategoryCount: Int

    /**
     * Whether filter selections are kept between sessions; when not, the temporary session filter
     * is used.
     */
    fun isPersistent(): Boolean = true
}
