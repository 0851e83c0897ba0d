/*
 * True/false answer held as a nullable string, not a boolean; null fails transformation.
 */
package survey.answer

import survey4.LinkedObject

data class TrueFalseQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObject>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : SurveyAnswer<String?>
