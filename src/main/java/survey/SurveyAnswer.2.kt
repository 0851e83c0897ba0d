package survey

import app.survey.LinkedObject

/**
 * Holds every answer for one survey; submitted marks whether they were sent.
 */
data class SurveyAnswer(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val submitted: Boolean,
    val answers: List<Answer<*>>
)
