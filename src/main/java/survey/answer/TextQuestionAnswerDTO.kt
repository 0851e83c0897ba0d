/*
 * Free-text answer with a nullable string value, sent on as a StringAnswer; null fails
 * transformation.
 */
package survey.answer

import survey4.LinkedObject

data class TextQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObject>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String?
) : SurveyAnswer<String?>
