/*
 * Outcome of a survey answer operation: saved answers or an error.
 */
package survey

sealed class AnswerResult {
    data class Success(val surveyAnswers: List<SurveyAnswer2>) : AnswerResult()
    data class Error(val reason: Throwable?) : AnswerResult()
}
