/*
 * Common shape of survey items: an id and a title.
 */
package survey4

interface SurveyItem {
    val id: String
    val title: String
}
