/*
 * One selectable option of a question, with an optional external id.
 */
package survey4

data class SurveyItemOption(
    val id: String,
    val text: String,
    val externalId: String?
)
