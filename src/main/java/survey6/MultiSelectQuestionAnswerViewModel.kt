/*
 * Answer to a multi-select question; value holds the chosen strings and may be null.
 */
package survey6

data class MultiSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: List<String>?
) : SurveyAnswer<List<String>>
