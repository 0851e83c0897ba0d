/*
 * Survey answer whose value is an integer.
 */
package survey

data class NumberAnswer(override val surveyItemId: String,
                        override val answerId: String?,
                        override val value: Int) : SurveyAnswer<Int>
