/*
 * Answer to a single-select question; value holds one chosen string and may be null.
 */
package survey6

data class SingleSelectQuestionAnswerViewModel(
    override val surveyId: String,
    override val linkedObjects: List<LinkedObjectViewModel>,
    override val surveyItemId: String,
    override val answerId: String?,
    val value: String?
) : SurveyAnswer<String>
