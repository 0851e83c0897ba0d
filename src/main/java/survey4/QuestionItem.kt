/*
 * Marks survey items that are questions, with T as the type their answer holds.
 */
package survey4

interface QuestionItem<T : Any> : SurveyItem
