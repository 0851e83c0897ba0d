/*
 * Describes a link and linked object, passed to fetchSurveys to select surveys.
 */
package survey2

import app.survey.LinkedObject

data class SurveyLink(
    val linkType: String,
    val surveyType: String,
    val linkedObject: LinkedObject?,
    val linkParent: String?
)
