package app.survey.sync

import survey.SurveyAnswer2

/**
 * Outcome of a remote survey sync: the data version and surveys, or the cause of failure.
 */
sealed class AnswerRemoteSurveyResult {
    data class Success(val version: String?, val surveys: List<SurveyAnswer2>) : AnswerRemoteSurveyResult()
    data class Error(val reason: Throwable) : AnswerRemoteSurveyResult()
}
