/*
 * Single-choice question that carries its options and a String? answer, with value equality over
 * all four fields.
 */
package survey4

import survey.answer.SurveyAnswer

class SingleSelectQuestionItem(
    override val id: String,
    override val title: String,
    val options: List<SurveyItemOption>,
    val answer: SurveyAnswer<String?>
) : QuestionItem<String> {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SingleSelectQuestionItem) return false

        if (id != other.id) return false
        if (title != other.title) return false
        // options is a List, so equality depends on element order and on SurveyItemOption's own
        // equals.
        if (options != other.options) return false
        if (answer != other.answer) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + options.hashCode()
        result = 31 * result + answer.hashCode()
        return result
    }

    override fun toString(): String {
        return "SingleSelectQuestionItemDTO(id=$id, title=$title, options=$options, answer=$answer)"
    }
}
