/*
 * Models fetching one journey activity: the activity, an error whose fields must all be passed but
 * may be null, or idle.
 */
package app.attendee

sealed class  JourneyResult  {
    data class ActivityResult(val activity: JourneyActivity) : JourneyResult()
    data class JourneyError(
            val title : String?,
            val code: String?,
            val status: Int?,
            val detail: String?,
            val error: Exception?
    ) : JourneyResult()
    object JourneyIdle : JourneyResult()
}
