/*
 * Sealed marker for question elements, the types SurveyItemMapper builds from question rows.
 */
package survey2

sealed interface SurveyQuestionItem: SurveyElement {
}
