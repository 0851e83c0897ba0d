/*
 * Converts survey sync DTOs into survey, link and survey item models. A missing name or text
 * becomes an empty string, and isDeleted is inverted into active. Free-form item fields are
 * serialized back to JSON strings with Gson.
 */
package app.survey2

import com.google.gson.Gson
import survey2.Survey
import survey2.SurveyItemDto
import survey2.SurveyItemMapper
import survey2.LinkDto

/**
 * One Gson instance, shared by every toQuestion call.
 */
private val converter = Gson()

fun SurveysSyncResponse.SurveysData.Survey.SurveyLink.toLink(surveyId: String) = LinkDto(
    id = id,
    surveyId = surveyId,
    active = !isDeleted,
    objectId = objectId,
    objectType = objectType,
)

/**
 * Positions are list indexes assigned before the mapper filters, and items mapped to null are
 * dropped. Positions can therefore have gaps, e.g. 0 and 2 when item 1 is dropped.
 */
fun SurveysSyncResponse.SurveysData.Survey.toSurvey(version: String?, surveyItemTransformer: SurveyItemMapper) = Survey(
    id = id,
    title = name.orEmpty(),
    active = !isDeleted,
    externalId = externalId,
    version = version,
    type = type,
    linkType = linkType,
    linkParent = linkParent,
    visible = isVisible,
    surveyItems = items.mapIndexed { index, item -> item.toQuestion(index, id) }
        .mapNotNull { surveyItemTransformer.toSurveyItem(it) }
        .toList(),
)

/**
 * options and parameters are stored as JSON text, and a null value becomes the string null.
 */
fun SurveysSyncResponse.SurveysData.Survey.SurveyItem.toQuestion(index: Int, surveyId: String) =
    SurveyItemDto(
        id = id,
        title = text.orEmpty(),
        itemType = type,
        questionType = questionType,
        active = !isDeleted,
        position = index,
        externalId = externalId,
        surveyId = surveyId,
        options = converter.toJson(options),
        ratingConfig = converter.toJson(parameters)
    )
