/*
 * Payload for a submission: the survey, its linked objects, and whether it was submitted.
 */
package app.survey.submit

import survey4.LinkedObject

data class SubmitDTO(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val submitted: Boolean
)
