/*
 * Supplies schedule and filter settings by reading Settings keys, and chooses the time zone from a
 * hybrid setting plus a synced pref_hybrid_at_home preference. Every getter re-reads its source on
 * each access, so nothing is cached and changed settings apply on the next read.
 */
package schedule2

import app.resources.Settings
import app.schedule.ScheduleStrings
import app.sync.SyncPrefs
import java.time.ZoneId

internal open class DefaultScheduleConfig : FilterConfig {

    override val isTemporalFilterEnabled: Boolean
        get() = Settings.getBoolean4("CONFIG_enable_temporal_filter", true)

    override val schedulePages: String
        get() = Settings.getStringRes("CONFIG_schedule_v2_pages", ScheduleStrings.scheduleV2Pages)

    override val actionBarLayout: String
        get() = Settings.getStringRes("CONFIG_schedule_v2_action_bar_layout", ScheduleStrings.scheduleV2ActionBarLayout)

    override val isAgendaGapsVisible: Boolean
        get() = Settings.getBoolean4("CONFIG_schedule_v2_agenda_gaps_visible", false)

    override val isFiltersHidden: Boolean
        get() = Settings.getBoolean4("CONFIG_schedule_v2_hide_filters", false)

    /**
     * The device zone is used only when the hybrid setting is on and pref_hybrid_at_home is true.
     * In every other case the configured default is used, which ZoneId.of rejects with an
     * exception if it is not a valid zone id.
     */
    override val timeZone: ZoneId
        get() = if (Settings.getBoolean4("CONFIG_enable_hybrid_time_zone_setting", false)
            && SyncPrefs.getPreference("pref_hybrid_at_home", false) as Boolean
        ) {
            ZoneId.systemDefault()
        } else {
            ZoneId.of(defaultTimezone)
        }

    /**
     * This is true only when the hybrid setting is on, pref_hybrid_at_home is false and the zones
     * differ. For example, with default UTC on a device set to Europe/Paris it is true, and
     * timeZone returns UTC.
     */
    override val isTimeZoneOverridden: Boolean
        get() = Settings.getBoolean4("CONFIG_enable_hybrid_time_zone_setting", false)
                && !(SyncPrefs.getPreference("pref_hybrid_at_home", false) as Boolean)
                && ZoneId.systemDefault() != ZoneId.of(defaultTimezone)

    override val isAgendaForceLogin: Boolean
        get() = Settings.getBoolean4("CONFIG_schedule_v2_agenda_force_login", false)

    override val defaultTimezone: String
        get() = Settings.getStringOrStore("CONFIG_default_timezone", "UTC")

    override val filterSelectAllMinSubcategoryCount: Int
        get() = Settings.getInteger("CONFIG_filter_select_all_min_subcategory_count", 4)
}
