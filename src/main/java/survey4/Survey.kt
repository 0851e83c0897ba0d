/*
 * Survey with an id, a title, a submit payload and ordered items, compared by value across all
 * four fields.
 */
package survey4

import app.survey.submit.SubmitDTO as SubmitDto

class Survey(
    val id: String,
    val title: String,
    val submitDto: SubmitDto,
    val items: List<SurveyItem>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Survey) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (submitDto != other.submitDto) return false
        // Items are compared element by element, so the same items in a different order make two
        // surveys unequal.
        if (items != other.items) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + submitDto.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }

    override fun toString(): String {
        return "SurveyDTO(id=$id, title=$title, submitDTO=$submitDto, items=$items)"
    }
}
