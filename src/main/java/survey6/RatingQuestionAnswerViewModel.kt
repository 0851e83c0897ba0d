/*
 * Answer to a rating question, carrying a nullable integer rating as its value.
 */
package survey6

data class RatingQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: Int?
) : SurveyAnswer<Int>
