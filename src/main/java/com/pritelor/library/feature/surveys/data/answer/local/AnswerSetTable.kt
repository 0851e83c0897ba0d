/*
 * Describes the answer_set table, where each row groups the answers for one survey in one event,
 * session and entity context. The name constants build both the columns array and the CREATE TABLE
 * text, and the *_EMPTY constants supply each context column's default.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.favorites.TableSchema

/**
 * Class to get SQL queries for answer_set table and helper fields for the table
 */
object AnswerSetTable : TableSchema {

    override fun getVersion() = 0

    override fun getTableName() = "answer_set"

    val idColumn = "id"

    val surveyIdColumn = "survey_id"

    val eventCodeColumn = "event_code"

    val sessionIdColumn = "session_id"

    val sessionCategoryIdColumn = "session_category_id"

    val entityIdColumn = "entity_id"

    val entityCategoryIdColumn = "entity_category_id"

    val EVENT_CODE_EMPTY = ""

    val SESSION_ID_EMPTY = ""

    val SESSION_CATEGORY_ID_EMPTY = ""

    val ENTITY_ID_EMPTY = ""

    val ENTITY_CATEGORY_ID_EMPTY = ""


    /**
     * Declared after the name fields because object properties initialize from top to bottom;
     * placed earlier, these entries would still be null.
     */
    val columns = arrayOf(
            idColumn,
            surveyIdColumn,
            eventCodeColumn,
            sessionIdColumn,
            sessionCategoryIdColumn,
            entityIdColumn,
            entityCategoryIdColumn)

    /**
     * The answer_set_linked constraint allows one answer set per survey and context. The context
     * columns are NOT NULL with defaults, so two inserts that give only survey_id both store the
     * defaults and collide, which NULL values would not.
     */
    override fun createSql() = """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$surveyIdColumn" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$eventCodeColumn" TEXT NOT NULL DEFAULT '$EVENT_CODE_EMPTY',
        "$sessionIdColumn" INTEGER  NOT NULL DEFAULT '$SESSION_ID_EMPTY',
        "$sessionCategoryIdColumn" INTEGER  NOT NULL DEFAULT '$SESSION_CATEGORY_ID_EMPTY',
        "$entityIdColumn" INTEGER  NOT NULL DEFAULT '$ENTITY_ID_EMPTY',
        "$entityCategoryIdColumn" INTEGER NOT NULL DEFAULT '$ENTITY_CATEGORY_ID_EMPTY',
        CONSTRAINT answer_set_linked UNIQUE ("$surveyIdColumn", "$eventCodeColumn", "$sessionIdColumn", "$sessionCategoryIdColumn", "$entityIdColumn", "$entityCategoryIdColumn")
        );""".trimIndent()


    override fun upgradeSql(oldVersion: Int) : List<String>? = null

}
