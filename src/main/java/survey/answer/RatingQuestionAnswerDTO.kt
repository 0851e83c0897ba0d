/*
 * Rating answer with a nullable Int score, sent on as a NumberAnswer; null fails transformation.
 */
package survey.answer

import survey4.LinkedObject

data class RatingQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObject>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int?
) : SurveyAnswer<Int?>
