/*
 * Turns the JSON array of page names in the schedule config into the matching page use cases, kept
 * in the configured order.
 */
package schedule2

import app.util.Logger
import data.catalog.StatusUseCase
import org.json.JSONArray
import org.json.JSONException

class SchedulePageResolver(
    private val scheduleConfig: FilterConfig,
    private val allPageUseCaseProvider: () -> Set<StatusUseCase>
) {
    fun getPages(): List<StatusUseCase> {
        // Keys each use case by its summary's urlType, and if two share a type, the later one
        // wins.
        val map = allPageUseCaseProvider().associateBy { it.summary.urlType }
        val pages = try {
            JSONArray(scheduleConfig.schedulePages)
        } catch (e: JSONException) {
            Logger.error(
                "DefaultPageUseCaseProvider",
                "Could not parse schedule page configuration. Falling back to default pages."
            )
            // Invalid JSON falls back to these two pages, which are still subject to the lookup
            // below.
            JSONArray("[\"schedule\", \"my_agenda\"]")
        }
        // Names with no matching use case are dropped, so ["schedule","speakers"] with only a
        // schedule use case yields one page. A name listed twice yields that page twice.
        return (0 until pages.length()).mapNotNull {
            map[pages[it]]
        }
    }

    companion object
}
