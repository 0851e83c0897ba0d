/*
 * Converts survey item rows, whose options and rating settings are held as JSON strings, to typed
 * question objects and back. Reading starts at toSurveyItem, which accepts only question rows and
 * hands them to parseItem, which picks a parse helper by questionType. Writing starts at toDto,
 * which picks a helper by the runtime class and stamps the matching itemType and questionType.
 * Both directions share one Gson instance and the optionListType token, so option lists are
 * encoded and decoded with the same element type.
 */
package survey2

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

open class SurveyItemMapper(private val gson: Gson = Gson()) {

    /**
     * These strings are both the type codes written to itemType and questionType and the JSON keys
     * of the rating config, so any change affects reading and writing alike.
     */
    companion object {
        // item types
        private val QUESTION_TYPE = "question"
        private val TEXT_TYPE = "text"
        private val SINGLE_SELECT_TYPE = "single_select"
        private val MULTI_SELECT_TYPE = "multi_select"
        private val RATING_TYPE = "rating"
        private val BOOLEAN_TYPE = "boolean"

        // shared keys
        private val VALUE_KEY = "value"
        private val TEXT_KEY = "text"

        // rating keys
        private val MIN_KEY = "min"
        private val MAX_KEY = "max"
        private val DEFAULT_KEY = "default"
        private val INCREMENT_KEY = "increment"
    }

    /**
     * The TypeToken keeps the generic element type that erasure would drop, so Gson builds
     * QuestionOption objects rather than generic maps.
     */
    private val optionListType: Type = object : TypeToken<List<QuestionOption>>() {}.type

    /**
     * Any itemType other than the question code yields null, and parseItem can also yield null, so
     * callers must skip null results.
     */
    open fun toSurveyItem(item: SurveyItemDto): SurveyElement? {
        return when (item.itemType) {
            QUESTION_TYPE -> parseItem(item)
            else -> null
        }
    }

    /**
     * Without an options string there is nothing to build, so the item is dropped as null.
     */
    protected fun parseMultiSelect(item: SurveyItemDto): SurveyQuestionItem? {
        if (item.options == null) return null

        // Options whose value is null are removed, so [{"value":"a"},{"value":null}] yields one
        // option; malformed JSON makes fromJson throw.
        val options = gson.fromJson<List<QuestionOption>>(
            item.options,
            optionListType
        ).filter { it.value != null }

        return MultiSelectItem(
            id = item.id,
            title = item.title,
            externalId = item.externalId,
            active = item.active,
            options = options
        )
    }

    /**
     * Position and surveyId come from the caller because the item object does not hold them;
     * rating config stays null for this type.
     */
    protected fun toMultiSelectDto(position: Int, surveyId: String, surveyItem: MultiSelectItem): SurveyItemDto {
        val optionArr: String = gson.toJson(surveyItem.options, optionListType)

        return SurveyItemDto(
            id = surveyItem.id,
            title = surveyItem.title,
            itemType = QUESTION_TYPE,
            questionType = MULTI_SELECT_TYPE,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = optionArr,
            ratingConfig = null
        )
    }

    /**
     * Text questions need no JSON, so they are built directly; an unknown questionType returns
     * null.
     */
    protected fun parseItem(item: SurveyItemDto): SurveyQuestionItem? {
        return when (item.questionType) {
            TEXT_TYPE -> TextQuestionItem(
                id = item.id,
                title = item.title,
                externalId = item.externalId,
                active = item.active
            )
            SINGLE_SELECT_TYPE -> parseSingleSelect(item)
            MULTI_SELECT_TYPE -> parseMultiSelect(item)
            RATING_TYPE -> parseRating(item)
            BOOLEAN_TYPE -> parseBoolean(item)
            else -> null
        }
    }

    /**
     * Returns null when the config string or either its min or max node is absent.
     */
    protected fun parseRating(item: SurveyItemDto): SurveyQuestionItem? {
        if (item.ratingConfig == null) return null

        // Malformed JSON makes fromJson throw instead of returning null.
        val config = gson.fromJson(item.ratingConfig, RatingConfig::class.java)

        val minNode = config.min
        val maxNode = config.max
        val minInc = config.minIncrement
        val maxInc = config.maxIncrement

        if (minNode == null || maxNode == null) return null

        // Each node is read through its value and text keys, so {"value":1,"text":"Poor"} gives
        // minValue 1 and minValueTitle "Poor"; get returns null for a missing key.
        return RatingItem(
            id = item.id,
            title = item.title,
            externalId = item.externalId,
            active = item.active,
            minValue = minNode.get(VALUE_KEY).asInt,
            minValueTitle = minNode.get(TEXT_KEY).asString,
            maxValue = maxNode.get(VALUE_KEY).asInt,
            maxValueTitle = maxNode.get(TEXT_KEY).asString,
            minIncrement = minInc,
            maxIncrement = maxInc
        )
    }

    /**
     * Builds
     * {"min":{"text":..,"value":..},"max":{..},"default":minIncrement,"increment":maxIncrement}
     * and stores it as a string in ratingConfig, with options left null.
     */
    protected fun toRatingDto(position: Int, surveyId: String, surveyItem: RatingItem): SurveyItemDto {
        val minNode = JsonObject()
        minNode.addProperty(TEXT_KEY, surveyItem.minValueTitle)
        minNode.addProperty(VALUE_KEY, surveyItem.minValue)

        val maxNode = JsonObject()
        maxNode.addProperty(TEXT_KEY, surveyItem.maxValueTitle)
        maxNode.addProperty(VALUE_KEY, surveyItem.maxValue)

        val config = JsonObject()
        config.add(MIN_KEY, minNode)
        config.add(MAX_KEY, maxNode)
        config.addProperty(DEFAULT_KEY, surveyItem.minIncrement)
        config.addProperty(INCREMENT_KEY, surveyItem.maxIncrement)

        val jsonString: String = gson.toJson(config)

        return SurveyItemDto(
            id = surveyItem.id,
            title = surveyItem.title,
            itemType = QUESTION_TYPE,
            questionType = RATING_TYPE,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = null,
            ratingConfig = jsonString
        )
    }

    /**
     * Same decoding and null-value filtering as the multi-select case, only the resulting type
     * differs.
     */
    protected fun parseSingleSelect(item: SurveyItemDto): SurveyQuestionItem? {
        if (item.options == null) return null

        val options =
            gson.fromJson<List<QuestionOption>>(item.options, optionListType)
                .filter { it.value != null }

        return SingleSelectItem(
            id = item.id,
            title = item.title,
            externalId = item.externalId,
            active = item.active,
            options = options
        )
    }

    /**
     * Options are serialized with the shared list type, and rating config stays null.
     */
    protected fun toSingleSelectDto(position: Int, surveyId: String, surveyItem: SingleSelectItem): SurveyItemDto {
        val optionArr: String = gson.toJson(surveyItem.options, optionListType)

        return SurveyItemDto(
            id = surveyItem.id,
            title = surveyItem.title,
            itemType = QUESTION_TYPE,
            questionType = SINGLE_SELECT_TYPE,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = optionArr,
            ratingConfig = null
        )
    }

    /**
     * Text questions carry no options or rating config, so both columns stay null.
     */
    protected fun toTextDto(position: Int, surveyId: String, surveyItem: TextQuestionItem): SurveyItemDto {
        return SurveyItemDto(
            id = surveyItem.id,
            title = surveyItem.title,
            itemType = QUESTION_TYPE,
            questionType = TEXT_TYPE,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = null,
            ratingConfig = null
        )
    }

    /**
     * Each question class maps to exactly one helper; any other SurveyElement gives null.
     */
    open fun toDto(position: Int, surveyId: String, surveyItem: SurveyElement): SurveyItemDto? {
        return when (surveyItem) {
            is TextQuestionItem       -> toTextDto(position, surveyId, surveyItem)
            is SingleSelectItem       -> toSingleSelectDto(position, surveyId, surveyItem)
            is MultiSelectItem        -> toMultiSelectDto(position, surveyId, surveyItem)
            is RatingItem             -> toRatingDto(position, surveyId, surveyItem)
            is TrueFalseQuestionItem  -> toBooleanDto(position, surveyId, surveyItem)
            else                      -> null
        }
    }

    /**
     * Decodes and filters options like the select types but declares a non-null return type.
     */
    protected fun parseBoolean(item: SurveyItemDto): SurveyQuestionItem {
        item.options

        val options =
            gson.fromJson<List<QuestionOption>>(item.options, optionListType)
                .filter { it.value != null }

        return TrueFalseQuestionItem(
            id = item.id,
            title = item.title,
            externalId = item.externalId,
            active = item.active,
            options = options
        )
    }

    /**
     * Written under the boolean code, which parseItem sends back to parseBoolean.
     */
    protected fun toBooleanDto(position: Int, surveyId: String, surveyItem: TrueFalseQuestionItem): SurveyItemDto {
        val optionArr: String = gson.toJson(surveyItem.options, optionListType)

        return SurveyItemDto(
            id = surveyItem.id,
            title = surveyItem.title,
            itemType = QUESTION_TYPE,
            questionType = BOOLEAN_TYPE,
            active = surveyItem.active,
            position = position,
            externalId = surveyItem.externalId,
            surveyId = surveyId,
            options = optionArr,
            ratingConfig = null
        )
    }
}
