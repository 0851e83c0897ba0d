/*
 * Defines the survey data at two levels. Stored rows (Survey, LinkDto, SurveyItemDto) keep options
 * and rating settings as raw JSON text. QuestionOption and RatingConfig carry Gson SerializedName
 * keys, so those JSON texts are read into them; in RatingConfig the key default fills minIncrement
 * and the key increment fills maxIncrement. The typed items (SingleSelectItem, MultiSelectItem,
 * RatingItem) implement SurveyQuestionItem and repeat SurveyElement's four common members.
 */
package survey2

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * A survey as stored locally, with its items.
 */
data class Survey(
    val id: String,
    val title: String,
    val active: Boolean,
    val externalId: String?,
    val version: String?,
    val type: String?,
    val linkType: String?,
    val linkParent: String?,
    val visible: Boolean,
    val surveyItems: List<SurveyElement>,
)

/**
 * One item of a survey.
 */
interface SurveyElement {
    /**
     * Every item type below overrides these same four members, so code that needs only them can
     * treat all items alike.
     */
    val id: String
    val title: String
    val externalId: String?
    val active: Boolean
}

/**
 * A survey's link to the object (session, attendee...) it is asked about.
 */
data class LinkDto(
    val id: String,
    val surveyId: String,
    val active: Boolean,
    val objectId: String?,
    val objectType: String?,
)

/**
 * A survey item as stored: options and the rating config are JSON text.
 */
data class SurveyItemDto(
    val id: String,
    val title: String,
    val itemType: String?,
    val questionType: String?,
    val active: Boolean,
    val position: Int,
    val externalId: String?,
    val surveyId: String,
    val options: String?,
    val ratingConfig: String?,
)

/**
 * One choice of a select or true/false question.
 */
data class QuestionOption(
    @SerializedName("id") val id: String,
    @SerializedName("text") val text: String,
    @SerializedName("external_id") val externalId: String?,
    @SerializedName("value") val value: String?,
)

/**
 * Parameters of a rating question: the two ends, the default and the step.
 */
data class RatingConfig(
    @SerializedName("min") val min: JsonObject?,
    @SerializedName("max") val max: JsonObject?,
    @SerializedName("default") val minIncrement: Int?,
    @SerializedName("increment") val maxIncrement: Int?,
)

/**
 * Its choices are a list of QuestionOption; apart from the element type, its fields are the same
 * as MultiSelectItem's.
 */
data class SingleSelectItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<QuestionOption>,
) : SurveyQuestionItem

/**
 * Same shape as SingleSelectItem; only the type tells the two kinds of question apart.
 */
data class MultiSelectItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val options: List<QuestionOption>,
) : SurveyQuestionItem

/**
 * Each end has a value and its own title. Both increment fields are nullable, so a rating may
 * carry neither.
 */
data class RatingItem(
    override val id: String,
    override val title: String,
    override val externalId: String?,
    override val active: Boolean,
    val minValue: Int,
    val minValueTitle: String,
    val maxValue: Int,
    val maxValueTitle: String,
    val minIncrement: Int?,
    val maxIncrement: Int?,
) : SurveyQuestionItem
