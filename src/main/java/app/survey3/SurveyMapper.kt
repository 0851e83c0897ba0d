/*
 * Converts survey data in both directions between the transport DTOs and the view-model types the
 * survey screen uses. mapSurveyItems turns a list of surveys into one flat list of display rows.
 * It calls mapSurveyItem for each question and toSubmittedSurvey for each survey's button.
 * toAnswerModel and toDisplayAnswer move single answers across, toSubmitDto turns a button back
 * into a submit record, and updateItemAnswer puts a changed answer into the matching row. The only
 * state is the strings source for button titles; every method builds new objects and returns null
 * for kinds its type checks do not cover.
 */
package app.survey3

import survey.answer.MultiSelectQuestionAnswerDTO as MultiSelectAnswerDto
import survey.answer.RatingQuestionAnswerDTO as RatingAnswerDto
import survey.answer.SingleSelectQuestionAnswerDTO as SingleSelectAnswerDto
import survey.answer.SurveyAnswer as SurveyAnswerDto
import survey.answer.TextQuestionAnswerDTO as TextAnswerDto
import survey.answer.TrueFalseQuestionAnswerDTO as TrueFalseAnswerDto
import app.survey.submit.SubmitDTO as SubmitDto
import survey4.LinkedObject as LinkedObjectDto
import survey4.MultiSelectQuestionItem as MultiSelectQuestionItemDto
import survey4.RatingQuestionItem as RatingQuestionItemDto
import survey4.SingleSelectQuestionItem as SingleSelectQuestionItemDto
import survey4.Survey as SurveyDto
import survey4.SurveyItem as SurveyItemDto
import survey4.TextQuestionItem as TextQuestionItemDto
import survey4.TrueFalseQuestionItem as TrueFalseQuestionItemDto
import survey6.ButtonItem
import survey6.ChoiceAnswer
import survey6.ChoiceQuestionItem
import survey6.LinkedObjectViewModel as LinkedObject
import survey6.MultiSelectQuestionAnswerViewModel as MultiSelectQuestionAnswer
import survey6.RadioItem
import survey6.RatingQuestionAnswerViewModel as RatingQuestionAnswer
import survey6.SingleSelectQuestionAnswerViewModel as SingleSelectQuestionAnswer
import survey6.SliderItem
import survey6.SurveyAnswer
import survey6.SurveyItem
import survey6.SurveyItemOptionViewModel as SurveyItemOption
import survey6.SurveyMultiSelectQuestionViewModel as SurveyMultiSelectQuestion
import survey6.TextAnswer
import survey6.TextQuestionItem
import survey6.TitleItem
import app.res.SurveysStrings

open class SurveyMapper(
    private val config: SurveysStrings
) {

    /**
     * Copies type and id of each linked object into a DTO, keeping list order; an empty list gives
     * an empty list. As a member extension it can be called only where a SurveyMapper is in scope,
     * as in the methods below.
     */
    open fun List<LinkedObject>.mapAnswersToDto(): List<LinkedObjectDto> {
        return map { linkedObject ->
            LinkedObjectDto(
                type = linkedObject.type,
                id = linkedObject.id,
            )
        }
    }

    /**
     * Reverse of mapAnswersToDto: the same two fields, in the same order, from DTO to view model.
     */
    open fun List<LinkedObjectDto>.mapAnswersFromDto(): List<LinkedObject> {
        return map { linkedObject ->
            LinkedObject(
                type = linkedObject.type,
                id = linkedObject.id,
            )
        }
    }

    /**
     * Picks the view-model answer by the DTO's runtime type; a true/false answer becomes a
     * ChoiceAnswer. Any other subtype gives null, so callers must handle a missing result. The
     * five fields are copied as they are, with linked objects going through mapAnswersFromDto.
     */
    open fun toAnswerModel(answer: SurveyAnswerDto<*>): SurveyAnswer<*>? {
        return when (answer) {
            is TextAnswerDto -> TextAnswer(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersFromDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is SingleSelectAnswerDto -> SingleSelectQuestionAnswer(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersFromDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is MultiSelectAnswerDto -> MultiSelectQuestionAnswer(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersFromDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is RatingAnswerDto -> RatingQuestionAnswer(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersFromDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is TrueFalseAnswerDto -> ChoiceAnswer(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersFromDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            else -> null
        }
    }

    /**
     * Reverse of toAnswerModel: a view-model answer becomes its DTO, and ChoiceAnswer becomes the
     * true/false DTO. Any other subtype gives null.
     */
    open fun toDisplayAnswer(answer: SurveyAnswer<*>): SurveyAnswerDto<*>? {
        return when (answer) {
            is TextAnswer -> TextAnswerDto(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersToDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is SingleSelectQuestionAnswer -> SingleSelectAnswerDto(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersToDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is MultiSelectQuestionAnswer -> MultiSelectAnswerDto(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersToDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is RatingQuestionAnswer -> RatingAnswerDto(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersToDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            is ChoiceAnswer -> TrueFalseAnswerDto(
                surveyId = answer.surveyId,
                linkedObjects = answer.linkedObjects.mapAnswersToDto(),
                surveyItemId = answer.surveyItemId,
                answerId = answer.answerId,
                value = answer.value,
            )

            else -> null
        }
    }

    // Surveys with an already seen id are skipped; each survey yields its title, its items and its submit button.
    open fun mapSurveyItems(
        surveys: List<SurveyDto>,
    ): List<SurveyItem> {
        // add returns false for an id already in the set, so the filter keeps only the first
        // survey with each id. Example: ids a, b, a give surveys a and b, in that order.
        val seen = HashSet<String>()

        return surveys.filter { seen.add(it.id) }
            .flatMap { survey ->
                val items = survey
                    .items
                    .mapNotNull { item -> mapSurveyItem(item) }
                    .toMutableList()

                // mapNotNull has already dropped question kinds that mapSurveyItem does not know.
                // The title goes first and the button last, so a survey with three items, one of
                // them unknown, yields four rows: title, two questions, button. A survey with no
                // items still yields its title and button.
                items.add(0, TitleItem(survey.title))
                // Button text and enabled state come from the survey's own submit record.
                items.add(toSubmittedSurvey(survey.submitDto))
                items
            }
    }

    open fun mapSurveyItem(
        surveyItemDTO: SurveyItemDto,
    ): SurveyItem? {
        // Each branch rebuilds the answer embedded in the DTO item as a view-model answer, then
        // wraps it in the row type for that question kind. Unknown kinds give null, which
        // mapSurveyItems filters out.
        return when (surveyItemDTO) {
            is TextQuestionItemDto -> {
                val textAnswer = TextAnswer(
                    surveyId = surveyItemDTO.answer.surveyId,
                    linkedObjects = surveyItemDTO.answer.linkedObjects.mapAnswersFromDto(),
                    surveyItemId = surveyItemDTO.answer.surveyItemId,
                    answerId = surveyItemDTO.answer.answerId,
                    value = surveyItemDTO.answer.value,
                )

                TextQuestionItem(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = textAnswer,
                )
            }

            is SingleSelectQuestionItemDto -> {
                val singleSelectAnswer = SingleSelectQuestionAnswer(
                    surveyId = surveyItemDTO.answer.surveyId,
                    linkedObjects = surveyItemDTO.answer.linkedObjects.mapAnswersFromDto(),
                    surveyItemId = surveyItemDTO.answer.surveyItemId,
                    answerId = surveyItemDTO.answer.answerId,
                    value = surveyItemDTO.answer.value,
                )

                // Single-select questions become radio rows; options keep their id, text and
                // order.
                RadioItem(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    options = surveyItemDTO.options.map {
                        SurveyItemOption(
                            id = it.id,
                            text = it.text,
                        )
                    },
                    answer = singleSelectAnswer,
                )
            }

            is MultiSelectQuestionItemDto -> {
                val multiSelectAnswer = MultiSelectQuestionAnswer(
                    surveyId = surveyItemDTO.answer.surveyId,
                    linkedObjects = surveyItemDTO.answer.linkedObjects.mapAnswersFromDto(),
                    surveyItemId = surveyItemDTO.answer.surveyItemId,
                    answerId = surveyItemDTO.answer.answerId,
                    value = surveyItemDTO.answer.value,
                )

                SurveyMultiSelectQuestion(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    options = surveyItemDTO.options.map {
                        SurveyItemOption(
                            id = it.id,
                            text = it.text,
                        )
                    },
                    answer = multiSelectAnswer,
                )
            }

            is RatingQuestionItemDto -> {
                val ratingAnswer = RatingQuestionAnswer(
                    surveyId = surveyItemDTO.answer.surveyId,
                    linkedObjects = surveyItemDTO.answer.linkedObjects.mapAnswersFromDto(),
                    surveyItemId = surveyItemDTO.answer.surveyItemId,
                    answerId = surveyItemDTO.answer.answerId,
                    value = surveyItemDTO.answer.value,
                )

                // Range, end labels, default value and step are passed through unchanged, so the
                // slider gets exactly what the DTO holds.
                SliderItem(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    answer = ratingAnswer,
                    minValue = surveyItemDTO.minValue,
                    minText = surveyItemDTO.minText,
                    maxValue = surveyItemDTO.maxValue,
                    maxText = surveyItemDTO.maxText,
                    defaultValue = surveyItemDTO.defaultValue,
                    increment = surveyItemDTO.increment,
                )
            }

            is TrueFalseQuestionItemDto -> {
                val choiceAnswer = ChoiceAnswer(
                    surveyId = surveyItemDTO.answer.surveyId,
                    linkedObjects = surveyItemDTO.answer.linkedObjects.mapAnswersFromDto(),
                    surveyItemId = surveyItemDTO.answer.surveyItemId,
                    answerId = surveyItemDTO.answer.answerId,
                    value = surveyItemDTO.answer.value,
                )

                // True/false questions become choice rows whose options come from the DTO, not
                // from fixed entries.
                ChoiceQuestionItem(
                    id = surveyItemDTO.id,
                    title = surveyItemDTO.title,
                    options = surveyItemDTO.options.map {
                        SurveyItemOption(
                            id = it.id,
                            text = it.text,
                        )
                    },
                    answer = choiceAnswer,
                )
            }

            else -> null
        }
    }

    /**
     * The button's id becomes the survey id. submitted is the negation of isEnabled, so a disabled
     * button is reported as submitted. This mirrors toSubmittedSurvey, and a round trip keeps the
     * flag: submitted true gives isEnabled false, which gives submitted true.
     */
    open fun toSubmitDto(viewModel: ButtonItem): SubmitDto {
        return SubmitDto(
            surveyId = viewModel.id,
            linkedObjects = viewModel.linkedObjects.mapAnswersToDto(),
            submitted = !viewModel.isEnabled,
        )
    }

    open fun toSubmittedSurvey(
        submitDTO: SubmitDto,
    ): ButtonItem {
        // One flag drives both text and state. An unsubmitted survey gets the submit title and an
        // enabled button, and a submitted one gets the submitted title and a disabled button.
        val buttonText = if (!submitDTO.submitted) {
            config.getSubmitButtonTitle()
        } else {
            config.getSubmitButtonSubmittedTitle()
        }

        return ButtonItem(
            id = submitDTO.surveyId,
            linkedObjects = submitDTO.linkedObjects.mapAnswersFromDto(),
            text = buttonText,
            isEnabled = !submitDTO.submitted,
        )
    }

    // Returns the item with the new answer when the answer belongs to it, otherwise null.
    open fun updateItemAnswer(
        item: SurveyItem,
        answer: SurveyAnswer<*>
    ): SurveyItem? {

        // A row matches only when survey id, item id and linked objects all agree; answerId is not
        // compared, and the lists are compared with ==, so their order matters. On a match the
        // answer must be of the row's own answer type, or the cast throws ClassCastException.
        // Title rows, button rows and any other type give null.
        return when (item) {
            is TextQuestionItem -> {
                if (item.answer.surveyId == answer.surveyId &&
                    item.answer.surveyItemId == answer.surveyItemId &&
                    item.answer.linkedObjects == answer.linkedObjects
                ) {
                    // copy keeps id, title and the other row fields and replaces only the answer.
                    item.copy(answer = answer as TextAnswer)
                } else null
            }

            is RadioItem -> {
                if (item.answer.surveyId == answer.surveyId &&
                    item.answer.surveyItemId == answer.surveyItemId &&
                    item.answer.linkedObjects == answer.linkedObjects
                ) {
                    item.copy(answer = answer as SingleSelectQuestionAnswer)
                } else null
            }

            is SurveyMultiSelectQuestion -> {
                if (item.answer.surveyId == answer.surveyId &&
                    item.answer.surveyItemId == answer.surveyItemId &&
                    item.answer.linkedObjects == answer.linkedObjects
                ) {
                    item.copy(answer = answer as MultiSelectQuestionAnswer)
                } else null
            }

            is SliderItem -> {
                if (item.answer.surveyId == answer.surveyId &&
                    item.answer.surveyItemId == answer.surveyItemId &&
                    item.answer.linkedObjects == answer.linkedObjects
                ) {
                    item.copy(answer = answer as RatingQuestionAnswer)
                } else null
            }

            is ChoiceQuestionItem -> {
                if (item.answer.surveyId == answer.surveyId &&
                    item.answer.surveyItemId == answer.surveyItemId &&
                    item.answer.linkedObjects == answer.linkedObjects
                ) {
                    item.copy(answer = answer as ChoiceAnswer)
                } else null
            }

            else -> null
        }
    }
}
