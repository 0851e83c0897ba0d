/*
 * A question item offering several options, whose answer is a nullable list of selected strings.
 */
package survey4

import survey.answer.SurveyAnswer

data class MultiSelectQuestionItem(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOption>,
    val answer: SurveyAnswer<List<String>?>
) : QuestionItem<List<String>>
