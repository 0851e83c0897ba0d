/*
 * Three request kinds form a closed set, so a `when` over them can be exhaustive.
 */
package zalvanor.model

sealed class ActivityRequest {
    data class FindActivities(val count: Int? = null, val listId: String) : ActivityRequest()
    data class FindActivity(val id: String) : ActivityRequest()
    /**
     * Unlike FindActivities, listId and count have no defaults here and must be passed, even as
     * null.
     */
    data class UpdateActivity(val listId: String?, val count: Int?, val statuses: JourneyActivityStatusDTO) : ActivityRequest()
}
