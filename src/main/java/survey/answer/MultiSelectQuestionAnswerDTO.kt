/*
 * Multi-select answer holding the chosen options as a nullable string list; null fails
 * transformation.
 */
package survey.answer

import survey4.LinkedObject

data class MultiSelectQuestionAnswerDTO(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObject>,
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>?
) : SurveyAnswer<List<String>?>
