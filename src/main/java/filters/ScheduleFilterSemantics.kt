/*
 * Supplies the user-facing strings for the schedule filter screen. The count text comes from an
 * Android plural resource. The title and both apply-button labels go through
 * Settings.requireString, which takes a settings key plus a string resource.
 */
package filters

import app.resources.Settings
import app.schedule.R
import com.selbero.azimov.Controller
import semantics.FilterSemantics

class ScheduleFilterSemantics : FilterSemantics() {
    override fun getSelectedCountText(quantity: Int): String {
        // quantity is passed twice: once to pick the plural form and once as the format argument.
        return Controller.getContext().resources.getQuantityString(R.plurals.schedulev2_filters_quantity, quantity, quantity)
    }

    override fun getFiltersTitle(): String {
        return Settings.requireString("SEMANTICS_schedulev2_filters_title",
                R.string.schedulev2_filters_title)
    }

    override fun getApplyAllButtonText(): String {
        return Settings.requireString("SEMANTICS_schedulev2_filters_apply_button_text_all",
                R.string.schedulev2_filters_apply_button_text_all)
    }

    override fun getApplyNoneButtonText(): String {
        return Settings.requireString("SEMANTICS_schedulev2_filters_apply_button_text_none",
                R.string.schedulev2_filters_apply_button_text_none)
    }
}
