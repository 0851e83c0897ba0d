/*
 * Free-text question holding only the common fields, with no options or configuration.
 */
package survey2

data class TextQuestionItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean
) : SurveyQuestionItem
