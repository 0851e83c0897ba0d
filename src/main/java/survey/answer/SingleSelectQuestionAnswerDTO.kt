/*
 * Single-select answer with the chosen option as a nullable string; null fails transformation.
 */
package survey.answer

import survey4.LinkedObject

data class SingleSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObject>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : SurveyAnswer<String?>
