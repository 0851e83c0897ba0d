/*
 * Converts survey2 question elements, together with any stored answer, into survey4 question
 * items. map accepts any SurveyElement and passes only SurveyQuestionItem on to mapItem. mapItem
 * picks a branch by the concrete question type and builds the matching answer DTO from the survey
 * id, linked objects, question id, and the stored answer's id and value. It then wraps that DTO
 * with the question's title and options. Question types without a branch map to null.
 */
package survey4

import survey.ArrayAnswer
import survey.NumberAnswer
import survey.StringAnswer
import survey.SurveyAnswer
import survey.answer.MultiSelectQuestionAnswerDTO as MultiSelectAnswer
import survey.answer.RatingQuestionAnswerDTO as RatingAnswer
import survey.answer.SingleSelectQuestionAnswerDTO as SingleSelectAnswer
import survey.answer.TextQuestionAnswerDTO as TextAnswer
import survey.answer.TrueFalseQuestionAnswerDTO as TrueFalseAnswer
import survey2.MultiSelectItem
import survey2.RatingItem
import survey2.SingleSelectItem
import survey2.SurveyElement
import survey2.SurveyQuestionItem
import survey2.TextQuestionItem as TextItem
import survey2.TrueFalseQuestionItem as TrueFalseItem

open class SurveyItemMapper {
    private fun mapItem(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        questionItem: SurveyQuestionItem,
        answer: SurveyAnswer<*>?,
    ): QuestionItem<*>? {
        return when (questionItem) {
            is TextItem -> {
                // The new val shadows the parameter only after its initializer runs, so answer
                // here is still the stored answer. A stored answer of another kind, such as a
                // NumberAnswer, gives a null value, but its answerId is still carried over.
                val answer = TextAnswer(
                    surveyId,
                    linkedObjects,
                    questionItem.id,
                    answer?.answerId,
                    (answer as? StringAnswer)?.value,
                )
                survey4.TextQuestionItem(
                    questionItem.id,
                    questionItem.title,
                    answer = answer
                )
            }

            is SingleSelectItem -> {
                val answer = SingleSelectAnswer(
                    surveyId,
                    linkedObjects,
                    questionItem.id,
                    answer?.answerId,
                    (answer as? StringAnswer)?.value
                )
                survey4.SingleSelectQuestionItem(
                    questionItem.id,
                    questionItem.title,
                    questionItem.options.map {
                        // Options are copied one to one, field by field, in their original order.
                        SurveyItemOption(
                            id = it.id,
                            text = it.text,
                            externalId = it.externalId,
                        )
                    },
                    answer = answer
                )
            }

            is MultiSelectItem -> {
                // This is read before the shadowing val below. A missing or non-array answer
                // becomes an empty selection rather than null.
                val selectedValues = (answer as? ArrayAnswer)?.value ?: emptyList()
                val answer = MultiSelectAnswer(
                    surveyId,
                    linkedObjects,
                    questionItem.id,
                    answer?.answerId,
                    selectedValues,
                )
                survey4.MultiSelectQuestionItem(
                    questionItem.id,
                    questionItem.title,
                    questionItem.options.map {
                        SurveyItemOption(
                            id = it.id,
                            text = it.text,
                            externalId = it.externalId,
                        )
                    },
                    answer = answer
                )
            }

            is RatingItem -> {
                val answer = RatingAnswer(
                    surveyId,
                    linkedObjects,
                    questionItem.id,
                    answer?.answerId,
                    (answer as? NumberAnswer)?.value
                )
                // The arguments follow the constructor order of RatingQuestionItem. defaultValue
                // is minIncrement clamped to the range from minValue to maxValue: with a range of
                // 1 to 5, 7 becomes 5 and null stays null. coerceIn throws
                // IllegalArgumentException if minValue exceeds maxValue. increment takes
                // maxIncrement unchanged.
                survey4.RatingQuestionItem(
                    questionItem.id,
                    questionItem.title,
                    answer,
                    questionItem.minValue,
                    questionItem.minValueTitle,
                    questionItem.maxValue,
                    questionItem.maxValueTitle,
                    // Default value is clamped into the rating range
                    questionItem.minIncrement?.coerceIn(questionItem.minValue, questionItem.maxValue),
                    questionItem.maxIncrement,
                )
            }

            is TrueFalseItem -> {
                // The true/false answer value is kept as a string, taken from a StringAnswer.
                val answer = TrueFalseAnswer(
                    surveyId,
                    linkedObjects,
                    questionItem.id,
                    answer?.answerId,
                    (answer as? StringAnswer)?.value
                )
                survey4.TrueFalseQuestionItem(
                    questionItem.id,
                    questionItem.title,
                    questionItem.options.map {
                        SurveyItemOption(
                            id = it.id,
                            text = it.text,
                            externalId = it.externalId,
                        )
                    },
                    answer
                )
            }

            else -> {
                // Question types without a branch here produce no item.
                null
            }
        }
    }

    open fun map(
        surveyId: String,
        linkedObjects: List<LinkedObject>,
        surveyItem: SurveyElement,
        answer: SurveyAnswer<*>?,
    ): SurveyItem? {
        // Elements that are not questions map to null.
        return when {
            surveyItem is SurveyQuestionItem -> mapItem(surveyId, linkedObjects, surveyItem, answer)
            else -> null
        }
    }
}
