/*
 * Supplies the display texts of the schedule filter UI. Each fixed text is looked up in Settings
 * under a SEMANTICS_ key on every call, paired with a ScheduleStrings value. The count texts come
 * from Android plural resources through the app context. Every method is open, so a subclass can
 * replace any single text.
 */
package semantics

import app.resources.Settings
import app.schedule.SchedulePlurals
import app.schedule.ScheduleStrings
import com.selbero.azimov.Controller

open class FilterSemantics {
    open fun getFiltersTitle(): String =
        Settings.getStringRes("SEMANTICS_filters_title", ScheduleStrings.filtersTitle)

    open fun getApplyAllButtonText(): String =
        Settings.getStringRes("SEMANTICS_filters_apply_button_text_all", ScheduleStrings.applyButtonTextAll)

    open fun getApplyNoneButtonText(): String =
        Settings.getStringRes("SEMANTICS_filters_apply_button_text_none", ScheduleStrings.applyButtonTextNone)

    open fun getCollapseDescription(): String =
        Settings.getStringRes("SEMANTICS_filters_collapse_description", ScheduleStrings.collapseDescription)

    open fun getViewErrorSubtitle(): String =
        Settings.getStringRes("SEMANTICS_filters_view_error_subtitle", ScheduleStrings.viewErrorSubtitle)

    open fun getEmptyViewErrorTitle(): String =
        Settings.getStringRes("SEMANTICS_filters_empty_view_error_title", ScheduleStrings.emptyViewErrorTitle)

    open fun getExpandDescription(): String =
        Settings.getStringRes("SEMANTICS_filters_expand_description", ScheduleStrings.expandDescription)

    open fun getMenuItemAppliedText(): String =
        Settings.getStringRes("SEMANTICS_filters_menu_item_text_applied", ScheduleStrings.menuItemTextApplied)

    open fun getMenuItemNotAppliedText(): String =
        Settings.getStringRes("SEMANTICS_filters_menu_item_text_not_applied", ScheduleStrings.menuItemTextNotApplied)

    open fun getFiltersReset(): String =
        Settings.getStringRes("SEMANTICS_filters_reset", ScheduleStrings.filtersReset)

    /**
     * Unlike the other keys, this one carries the schedulev2 prefix, so a Settings override must
     * use that exact name.
     */
    open fun getSelectAllTitle(): String =
        Settings.getStringRes("SEMANTICS_schedulev2_filters_select_all_title", ScheduleStrings.selectAllTitle)

    open fun getTemporalFilterSubtitle(): String =
        Settings.getStringRes("SEMANTICS_filters_temporal_filter_subtitle", ScheduleStrings.temporalFilterSubtitle)

    open fun getTemporalFilterTimezone(): String =
        Settings.getStringRes("SEMANTICS_filters_temporal_filter_timezone", ScheduleStrings.temporalFilterTimezone)

    /**
     * count is passed both as the quantity that picks the plural form and as the format argument.
     * For example, 1 and 3 can select different plural forms while each number is inserted into
     * its text.
     */
    open fun getSelectedCountText(count: Int): String {
        val context = Controller.getAppContext()
        return context.resources.getQuantityString(SchedulePlurals.selectedCount, count, count)
    }

    /**
     * Same plural lookup as getSelectedCountText, using the filterCount resource.
     */
    open fun getFilterCountText(count: Int): String {
        val context = Controller.getAppContext()
        return context.resources.getQuantityString(SchedulePlurals.filterCount, count, count)
    }

    /**
     * Same plural lookup as getSelectedCountText, using the appliedCount resource.
     */
    open fun getAppliedCountText(count: Int): String {
        val context = Controller.getAppContext()
        return context.resources.getQuantityString(SchedulePlurals.appliedCount, count, count)
    }
}
