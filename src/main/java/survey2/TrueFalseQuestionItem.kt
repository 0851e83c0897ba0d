/*
 * True/false question whose options the mapper stores as a JSON list, like select items.
 */
package survey2

data class TrueFalseQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<QuestionOption>
) : SurveyQuestionItem
