/*
 * A true/false question with options, answered by a nullable string.
 */
package survey4

import survey.answer.SurveyAnswer

data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOption>,
    val answer: SurveyAnswer<String?>
) : QuestionItem<String>
