package survey.sqlite

import android.content.ContentValues
import android.database.Cursor
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import app.common.toBoolean
import app.common.toInt
import survey2.LinkDto
import survey2.Survey
import survey2.SurveyElement
import survey2.SurveyItemDto

fun linkToValues(l: LinkDto): ContentValues {

    return ContentValues().apply {
        put(LinkTable.idColumn, l.id)
        put(LinkTable.surveyIdColumn, l.surveyId)
        // Booleans are stored as integers, 1 or 0, which matches the "= 1" filters in the queries.
        put(LinkTable.activeColumn, l.active.toInt())
        put(LinkTable.objectIdColumn, l.objectId)
        put(LinkTable.objectTypeColumn, l.objectType)
    }
}

fun surveyItemToValues(si: SurveyItemDto): ContentValues {

    return ContentValues().apply {
        put(SurveyItemTable.idColumn, si.id)
        put(SurveyItemTable.titleColumn, si.title)
        put(SurveyItemTable.typeColumn, si.itemType)
        put(SurveyItemTable.questionTypeColumn, si.questionType)
        // An item stored with active as 0 is excluded by the item query, which filters on the
        // active column being 1.
        put(SurveyItemTable.activeColumn, si.active.toInt())
        // The position comes from the item's index in its survey, and it orders items when they
        // are read back.
        put(SurveyItemTable.positionColumn, si.position)
        put(SurveyItemTable.externalIdColumn, si.externalId)
        put(SurveyItemTable.surveyIdColumn, si.surveyId)
        put(SurveyItemTable.optionsColumn, si.options)
        put(SurveyItemTable.parametersColumn, si.ratingConfig)
    }
}

fun surveyToValues(surveyItem: Survey): ContentValues {

    return ContentValues().apply {
        // These keys must match the survey table column names used in the raw "survey" inserts and
        // the where clauses.
        put("id", surveyItem.id)
        put("title", surveyItem.title)
        // Active and visible are stored as 1 or 0. Only rows with both set to 1 are returned by
        // getSurveysForLink.
        put("active", surveyItem.active.toInt())
        put("external_id", surveyItem.externalId)
        put("version", surveyItem.version)
        put("type", surveyItem.type)
        put("link_type", surveyItem.linkType)
        // A null linkParent is stored as NULL. Queries add the link_parent filter only when a
        // parent is given.
        put("link_parent", surveyItem.linkParent)
        put("visible", surveyItem.visible.toInt())
    }
}

/**
 * Reads a survey from the current row of the cursor.  Its survey items are taken from
 * surveyItemsLookup by survey id, or empty when there are none.
 *
 * @param cursor  a cursor positioned on a survey row
 * @param surveyItemsLookup survey items keyed by survey id
 */
fun surveyFromCursor(cursor: Cursor, surveyItemsLookup: Map<String, List<SurveyElement>>): Survey {

    // Column positions 0 to 8 must match the order of SurveyTable.qualifiedColumns used in the
    // survey queries.
    val id = cursor.getString(0)
    return Survey(
            id = id,
            title = cursor.getString(1),
            active = cursor.getInt(2).toBoolean(),
            externalId = cursor.getString(3),
            version = cursor.getString(4),
            type = cursor.getString(5),
            linkType = cursor.getString(6),
            linkParent = cursor.getString(7),
            visible = cursor.getInt(8).toBoolean(),
           surveyItems = surveyItemsLookup[id] ?: emptyList()
    )
}

/**
 * Reads a survey item from the current row of the cursor.
 *
 * @param cursor a cursor positioned at the desired row
 *
 * @return the survey item
 */
fun surveyItemFromCursor(cursor: Cursor) = SurveyItemDto(
            id = cursor.getString(SurveyItemTable.noIndex),
            title = cursor.getString(SurveyItemTable.idIndex),
            itemType = cursor.getString(SurveyItemTable.titleIndex),
            questionType = cursor.getString(SurveyItemTable.typeIndex),
            active = cursor.getInt(SurveyItemTable.questionTypeIndex).toBoolean(),
            position = cursor.getInt(SurveyItemTable.activeIndex),
            externalId = cursor.getString(SurveyItemTable.positionIndex),
            surveyId = cursor.getString(SurveyItemTable.externalIdIndex),
            options = cursor.getString(SurveyItemTable.surveyIdIndex),
            ratingConfig = cursor.getString(SurveyItemTable.optionsIndex)
    )
