/*
 * Maps each supported answer DTO to its domain answer, keeping surveyItemId and answerId: text,
 * single-select and true/false become StringAnswer, multi-select an ArrayAnswer, rating a
 * NumberAnswer. A null value or any other SurveyAnswer type returns null, which
 * AnswerSubmitterImpl reports as an invalid-answer error.
 */
package survey.answer

import survey.SurveyAnswer as Answer
import survey.ArrayAnswer
import survey.NumberAnswer
import survey.StringAnswer

/**
 * Class and method are open, so a subclass can override the mapping.
 */
open class AnswerTransformer {

    open fun transform(answerDTO: SurveyAnswer<*>): Answer<*>? {
        return when (answerDTO) {
            is TextQuestionAnswerDTO -> {
                // Reading value into a local lets the null check smart-cast it for the
                // constructor.
                val value = answerDTO.value
                if (value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, value)
                } else {
                    null
                }
            }
            is SingleSelectQuestionAnswerDTO -> {
                val value = answerDTO.value
                if (value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, value)
                } else {
                    null
                }
            }
            is MultiSelectQuestionAnswerDTO -> {
                val value = answerDTO.value
                if (value != null) {
                    ArrayAnswer(answerDTO.surveyItemId, answerDTO.answerId, value)
                } else {
                    null
                }
            }
            is RatingQuestionAnswerDTO -> {
                val value = answerDTO.value
                if (value != null) {
                    NumberAnswer(answerDTO.surveyItemId, answerDTO.answerId, value)
                } else {
                    null
                }
            }
            is TrueFalseQuestionAnswerDTO -> {
                // True/false values stay strings; no boolean conversion happens.
                val value = answerDTO.value
                if (value != null) {
                    StringAnswer(answerDTO.surveyItemId, answerDTO.answerId, value)
                } else {
                    null
                }
            }
            else -> null
        }
    }
}
