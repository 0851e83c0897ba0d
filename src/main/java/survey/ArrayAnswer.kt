/*
 * Survey answer whose value is a list of strings.
 */
package survey

data class ArrayAnswer(override val surveyItemId: String,
                       override val answerId: String?,
                       override val value: List<String>) : SurveyAnswer<List<String>>
