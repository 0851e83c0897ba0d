/*
 * Models the outcome of loading a journey activity list: a loaded list with a view-all flag, an
 * error, or idle.
 */
package app.attendee

sealed class ActivityListResult  {
    data class ActivityListLoaded(
            val activityList : List<JourneyActivity> = emptyList(),
            val shouldShowViewAll : Boolean
    ) : ActivityListResult()

    /**
     * Every field has a default, so an empty error can be built.
     */
    data class ActivityListError(
            val title: String? = "",
            val code: String? = "",
            val status: Int? = 0,
            val detail: String? = "",
            val error: Exception? = null
    ) : ActivityListResult()
    object ActivityListIdle : ActivityListResult()
}
