package survey.sqlite

import android.content.ContentValues
import android.database.Cursor
import app.extensions.closeIfOpen
import app.extensions.cursorSequence
import app.extensions.rawQuery2
import app.util.AppUtils
import app.util.Logger
import app.util.SqlQuery
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import app.common.createSource
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import survey2.LinkDto
import survey2.Survey
import survey2.SurveyElement
import survey2.SurveyItemMapper
import survey2.SurveyLink
import survey2.SurveyResult

/**
 * Stores surveys, survey items and survey links, and queries the surveys for a link.
 * There may be zero links for a survey, or there may be many.
 *
 *
 * Queries for a survey object are performed in the following steps
 *
 *
 * 1.  database transaction begins
 * 2.  select from the survey table, with a left join on the link table unless the link type is "all"
 * 3.  finally clause executed and cursor closed
 * 4.  query for any survey items of the surveys found
 * 5.  combine survey and survey items as a list and return
 *
 *
 */
class SurveyDbRepository(
    private val databaseObservable: Observable<SQLiteDatabase>,
    private val surveyItemTransformer: SurveyItemMapper
) {

    private var database: SQLiteDatabase? = null

    /**
     * The database field is written from the stream, so calls made before the first emission see
     * null and complete empty.
     */
    init {
        // keeps the latest database emitted
        databaseObservable
                .observeOn(Schedulers.io())
                .subscribe { database = it }
    }

    private fun buildAllLinksQuery(surveyLink: SurveyLink): SqlQuery {
        // Link type "all" needs no join on the link table; any other link type here is rejected
        // with IllegalArgumentException.
        return if ("all" == surveyLink.linkType) {
            val queryBuilder = SqlQuery.Builder()
                    .table("survey")
                    .columns(*SurveyTable.qualifiedColumns)
                    .whereWithArgs(" active = ? ", 1)
                    .whereWithArgs(" AND visible = ? ", 1)
                    .whereWithArgs(" AND link_type = ? ", surveyLink.linkType)

                    .whereWithArgs(" AND type = ? ", surveyLink.surveyType)
            if (surveyLink.linkParent != null) {
                queryBuilder.whereWithArgs(" AND link_parent = ? ", surveyLink.linkParent)
            }
            queryBuilder.build()
        } else {
            throw IllegalArgumentException("Attempting to build a link query for all with type " + surveyLink.linkType)
        }
    }

    private fun buildLinksQuery(surveyLink: SurveyLink): SqlQuery {

        val queryBuilder = SqlQuery.Builder()
                .table(
                        "survey LEFT JOIN "
                                + LinkTable.tableName
                                + " ON survey.id = " + LinkTable.tableName + "." + LinkTable.surveyIdColumn
                )
                .columns(*SurveyTable.qualifiedColumns)
                .whereWithArgs(" survey.active = ? ", 1)
                .whereWithArgs(" AND visible = ? ", 1)

                .whereWithArgs(" AND link_type = ? ", surveyLink.linkType)

                .whereWithArgs(" AND type = ? ", surveyLink.surveyType)
        if (surveyLink.linkParent != null) {
            queryBuilder.whereWithArgs(" AND link_parent = ? ", surveyLink.linkParent)
        }
        if (surveyLink.linkedObject != null) {
            // With a linked object, the link row must match its type and id and be active, so
            // surveys without a link are filtered out.
            queryBuilder.whereWithArgs(" AND " + LinkTable.objectTypeColumn + " = ? ", surveyLink.linkedObject.type)
                    .whereWithArgs(" AND " + LinkTable.objectIdColumn + " = ? ", surveyLink.linkedObject.id)
                    .whereWithArgs(" AND " + LinkTable.tableName + "." + LinkTable.activeColumn + " = ? ", 1)

        } else {
            // Without a linked object, only rows with no link match, which includes surveys the
            // left join found no link row for at all.
            queryBuilder.appendWhere(" AND " + LinkTable.objectTypeColumn + " IS NULL ")
                    .appendWhere(" AND " + LinkTable.objectIdColumn + " IS NULL ")
        }

        return queryBuilder.build()
    }

    /**
     * Queries for any survey items associated with a survey.  Only active survey items are returned,
     * ordered by survey id and position.
     *
     * @param surveyIds optional list of survey ids
     * @return a SqlQuery for survey items
     */
    private fun buildSurveyItemsQuery(surveyIds: List<String>): SqlQuery {
        val queryBuilder = SqlQuery.Builder()
                .table(SurveyItemTable.tableName)
                .columns(*SurveyItemTable.columns)
                .whereWithArgs(SurveyItemTable.activeColumn + " = ?", 1)
                .orderBy(SurveyItemTable.surveyIdColumn + ", " + SurveyItemTable.positionColumn)

        // An empty id list adds no IN clause, so every active item is returned. An IN clause with
        // zero placeholders would not be valid SQL.
        if (!surveyIds.isEmpty()) {
            queryBuilder.whereWithArgs(" AND " + SurveyItemTable.surveyIdColumn + " in (" + AppUtils.sqlPlaceholders(surveyIds.size) + ")", *surveyIds.toTypedArray())
        }
        return queryBuilder.build()
    }


    /**
     * Executes a query for any survey items given a list of survey ids to query against
     *
     * @param database  a reference to the database
     * @param surveyIds an optional list of survey ids to query for.  If an empty list of id's are present
     * all survey items will be returned
     * @return the survey elements grouped by survey id
     */
    private fun querySurveyItems(database: SQLiteDatabase, surveyIds: List<String>): Map<String, List<SurveyElement>> {

        var cursor: Cursor? = null
        var items: Map<String, List<SurveyElement>> = emptyMap()
        database.beginTransaction()

        try {
            cursor = database.rawQuery2(buildSurveyItemsQuery(surveyIds))

            val surveyItems = cursor.cursorSequence()
                    .map { surveyItemFromCursor(it) }

            // The LinkedHashMap keeps surveys in the order their first item appears. Since rows
            // are ordered by survey id and position, each list stays in position order.
            val itemsBySurvey = LinkedHashMap<String, MutableList<SurveyElement>>()
            surveyItems
                    .forEach { surveyItem ->
                        val list = itemsBySurvey.getOrPut(surveyItem.surveyId) { ArrayList() }
                        val element = surveyItemTransformer.toSurveyItem(surveyItem)
                        if (element != null) {
                            list.add(element)
                        }

                    }
            // Items are assigned only after a full read, so a SQLiteException partway through
            // leaves the result empty instead of partial.
            items = itemsBySurvey
            database.setTransactionSuccessful()
        } catch (se: SQLiteException) {
            Logger.debug(database.toString(), "SQLException:  " + se.message)

        } finally {
            // The transaction ends before the cursor is closed, and both run whether or not the
            // query failed.
            database.endTransaction()
            if (cursor != null) {
                cursor.closeIfOpen()

            }
        }

        return items


    }


    /**
     * Transforms the survey items of a survey into ContentValues, keeping the position of each item.
     *
     * @param survey the survey
     * @return a sequence of ContentValues
     */
    private fun surveyItemValues(survey: Survey): Sequence<ContentValues> {
        return survey.surveyItems
                .asSequence()
                .mapIndexedNotNull { i: Int, surveyItem: SurveyElement -> surveyItemTransformer.toDto(i, survey.id, surveyItem) }
                .map { surveyItemToValues(it) }
    }

    /**
     * The suppression is kept although only SQLiteException is caught; other exceptions propagate
     * out of create.
     */
    @Suppress("TooGenericExceptionCaught")
    fun getSurveysForLink(
            surveyLink: SurveyLink
    ): Flowable<SurveyResult> = createSource { source ->

        var surveys: List<Survey> = emptyList()
        database?.let { database ->

            if (database.isOpen) {
                var cursor: Cursor? = null


                database.beginTransaction()
                try {
                    cursor = database.rawQuery2(
                            if ("all" == surveyLink.linkType)
                                buildAllLinksQuery(surveyLink)
                            else buildLinksQuery(surveyLink),
                    )

                    surveys = cursor.cursorSequence()
                            .map {
                                // Surveys are read with no items at this point; the items are
                                // attached after the first transaction ends.
                                surveyFromCursor(it, mapOf())
                            }.toMutableList()

                    database.setTransactionSuccessful()
                } catch (se: SQLiteException) {
                    Logger.debug(database.toString(), "SQLException:  " + se.message)
                } finally {
                    database.endTransaction()
                    cursor?.apply { this.closeIfOpen() }
                }
                // With no matching surveys, the result is still a Success, with an empty list
                // rather than an error.
                var surveyResult: SurveyResult = SurveyResult.Success(listOf())
                if (surveys.isNotEmpty()) {

                    // Survey items are fetched in a second query rather than joined, so each
                    // survey row stays a single row. Only the ids just found are passed, and this
                    // list is never empty here, because an empty list would make the item query
                    // return items for every survey.
                    val surveyItemsLookup = querySurveyItems(database, surveys.map { s -> s.id })
                    surveys = surveys.map { s ->
                        s.copy(surveyItems = surveyItemsLookup[s.id] ?: emptyList())
                    }
                    surveyResult = SurveyResult.Success(surveys)
                }

                // A result is emitted only if the subscriber is still listening, but completion is
                // always signalled, including after a caught SQLiteException, so subscribers never
                // wait forever.
                if (!source.isCancelled) {
                    source.onNext(surveyResult)
                }
                source.onComplete()

            } else {
                source.onComplete()
            }
        } ?: source.onComplete()

    }

    @Suppress("TooGenericExceptionCaught")
    fun storeSurveys(links: List<LinkDto>, surveys: List<Survey>): Flowable<SurveyResult> = createSource { source ->

        database?.let { database ->

            if (database.isOpen) {
                database.beginTransaction()
                try {
                    // Insert surveys
                    surveys.asSequence()
                            .map { surveyToValues(it) }
                            .forEach { database.replaceOrThrow("survey", null, it) }

                    // Insert survey items
                    surveys.asSequence()
                            .flatMap { surveyItemValues(it) }
                            .forEach { database.replaceOrThrow(SurveyItemTable.tableName, null, it) }

                    // Insert links
                    links.asSequence()
                            .map { linkToValues(it) }
                            .forEach { database.replaceOrThrow(LinkTable.tableName, null, it) }

                    // Success is emitted before the commit, so a failure in
                    // setTransactionSuccessful would follow an emitted result.
                    if (!source.isCancelled) {
                        source.onNext(SurveyResult.Success(surveys))
                    }
                    database.setTransactionSuccessful()
                } catch (se: SQLiteException) {
                    Logger.debug(database.toString(), "SQLException:  " + se.message)
                    if (!source.isCancelled) {
                        source.onNext(SurveyResult.Error(se))
                    }
                } finally {
                    database.endTransaction()
                }
                source.onComplete()

            } else {
                source.onComplete()
            }
        } ?: source.onComplete()
    }
}
