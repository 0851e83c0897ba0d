/*
 * Fields shared by the answer DTOs, with the answer value typed T.
 */
package survey.answer

import survey4.LinkedObject

interface SurveyAnswer<T> {
    val surveyId: String
    val linkedObjects: List<LinkedObject>
    val surveyItemId: String
    val answerId: String?
    val value: T
}
