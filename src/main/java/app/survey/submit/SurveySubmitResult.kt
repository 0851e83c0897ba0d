/*
 * Outcome of a submission: the resulting DTO on success, or an optional failure cause on error.
 */
package app.survey.submit

sealed class SurveySubmitResult {
    data class Success(val submitSurveyDTO: SubmitDTO) : SurveySubmitResult()

    data class Error(val reason: Throwable?) : SurveySubmitResult()
}
