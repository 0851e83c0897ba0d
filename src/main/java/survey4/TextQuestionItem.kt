/*
 * A free-text question whose answer is a nullable string.
 */
package survey4

import survey.answer.SurveyAnswer

data class TextQuestionItem(
    override val id: String,
    override val title: String,
    val answer: SurveyAnswer<String?>
) : QuestionItem<String>
