/*
 * Submission outcome: the submitted answer, or a nullable failure cause.
 */
package survey.answer

sealed class AnswerResult {
    data class Success(val answer: SurveyAnswer<*>) : AnswerResult()
    data class Error(private val reason: Throwable?) : AnswerResult()
}
