/*
 * Outcome of a survey load: the loaded surveys, or a possibly null failure reason.
 */
package survey4

sealed class SurveyResult {
  data class Success(
      val surveys: List<Survey>
  ) : SurveyResult()

  data class Error(
      val reason: Throwable?
  ) : SurveyResult()
}
