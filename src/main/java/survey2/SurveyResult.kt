/*
 * Outcome of a survey load: either the survey list or an optional error.
 */
package survey2

sealed class SurveyResult {
    data class Success(
        val surveys: List<Survey>
    ) : SurveyResult()

    data class Error(
        val reason: Throwable?
    ) : SurveyResult()
}
