/*
 * Rating question that holds its answer, the value range with a label for each end, an optional
 * default and an optional increment. Two items are compared by value across all of these fields.
 */
package survey4

import survey.answer.SurveyAnswer

class RatingQuestionItem(
    override val id: String,
    override val title: String,
    val answer: SurveyAnswer<Int?>,
    val minValue: Int,
    val minText: String,
    val maxValue: Int,
    val maxText: String,
    val defaultValue: Int?,
    val increment: Int?,
) : QuestionItem<Int> {
    /**
     * Equality covers every constructor property, so two items with the same id but different
     * answers are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RatingQuestionItem) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (answer != other.answer) return false
        if (minValue != other.minValue) return false
        if (minText != other.minText) return false
        if (maxValue != other.maxValue) return false
        if (maxText != other.maxText) return false
        if (defaultValue != other.defaultValue) return false
        if (increment != other.increment) return false

        return true
    }

    /**
     * Mixes the same fields as equals, multiplying by 31 at each step, and uses 0 for a null
     * defaultValue or increment.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + answer.hashCode()
        result = 31 * result + minValue.hashCode()
        result = 31 * result + minText.hashCode()
        result = 31 * result + maxValue.hashCode()
        result = 31 * result + maxText.hashCode()
        result = 31 * result + (defaultValue?.hashCode() ?: 0)
        result = 31 * result + (increment?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // The text labels the class RatingQuestionItemDTO and shows defaultValue under the name
        // default.
        return "RatingQuestionItemDTO(id=$id, title=$title, answer=$answer, minValue=$minValue, minText=$minText, maxValue=$maxValue, maxText=$maxText, default=$defaultValue, increment=$increment)"
    }
}
