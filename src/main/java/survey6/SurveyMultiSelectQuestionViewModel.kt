/*
 * Multi-select question holding its options and current answer; the title color is looked up from
 * the theme again on every access.
 */
package survey6

data class SurveyMultiSelectQuestionViewModel(
    override val id: String,
    val title: String,
    val options: List<SurveyItemOptionViewModel>,
    val answer: MultiSelectQuestionAnswerViewModel
) : SurveyQuestion<List<String>, MultiSelectQuestionAnswerViewModel>{
    val titleColor: Int get() = SurveyQuestion.Defaults.getTitleColor(this)
}
