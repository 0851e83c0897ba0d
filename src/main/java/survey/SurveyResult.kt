/*
 * Outcome of a survey: Success carries the survey id, linked objects and answer, while Error
 * carries a cause that may be null.
 */
package survey

import app.survey.LinkedObject

sealed class SurveyResult {

    data class Success(
        val surveyId: String,
        val linkedObjects: List<LinkedObject>,
        val answer: SurveyAnswer<*>
        ) : SurveyResult()
    data class Error(val reason: Throwable?) : SurveyResult()
}
