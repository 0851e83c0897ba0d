package survey

/**
 * Generic over the type of the answer's value. answerId may be null.
 */
interface SurveyAnswer<T> {
    val surveyItemId: String
    val value: T
    val answerId: String?
}
