/*
 * One typed answer to one survey item, and SurveyAnswer2 grouping a survey's answers with linked
 * objects and a submitted flag.
 */
package survey

import app.survey.LinkedObject

interface SurveyAnswer<T> {
    val surveyItemId: String
    val value: T
    val answerId: String?
}

data class SurveyAnswer2(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val submitted: Boolean,
    val answers: List<SurveyAnswer<*>>
)
