/*
 * Fields shared by every survey answer; implementations bind T to their value's type.
 */
package survey6

interface SurveyAnswer<T> {
    val surveyId: String
    val surveyItemId: String
    val answerId: String?
    val linkedObjects: List<LinkedObjectViewModel>
}
