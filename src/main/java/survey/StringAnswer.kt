/*
 * A survey answer whose value is text; answerId may be null.
 */
package survey

data class StringAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String
) : SurveyAnswer<String>
