/*
 * Describes the survey_item table, which holds the items of a survey ordered by position, with
 * optional question type, external id, options and parameters stored as text. The name constants
 * build the columns array and the CREATE TABLE text, and AnswerTable refers to this table through
 * table and idColumn.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.favorites.TableSchema

/**
 * Class to get SQL queries for surveyItems table and helper fields for the table
 */
object SurveyItemTable : TableSchema {

    /**
     * Position constants: noIndex is 0, and the named indexes run from idIndex 1 to optionsIndex 9
     * in the same order as columns. parametersColumn has no index constant.
     */
    val noIndex: Int = 0

    override fun getVersion() = 0

    override fun getTableName() = "survey_item"

    val table: String
        get() = tableName

    val idColumn = "id"

    val titleColumn = "title"

    val typeColumn = "type"

    val questionTypeColumn = "question_type"

    val activeColumn = "active"

    val positionColumn = "position"

    val externalIdColumn = "external_id"

    val surveyIdColumn = "survey_id"

    val optionsColumn = "options"

    val parametersColumn = "parameters"

    val idIndex: Int = 1

    val titleIndex: Int = 2

    val typeIndex: Int = 3

    val questionTypeIndex: Int = 4

    val activeIndex: Int = 5

    val positionIndex: Int = 6

    val externalIdIndex: Int = 7

    val surveyIdIndex: Int = 8

    val optionsIndex: Int = 9

    val columns = arrayOf(
            idColumn,
            titleColumn,
            typeColumn,
            questionTypeColumn,
            activeColumn,
            positionColumn,
            externalIdColumn,
            surveyIdColumn,
            optionsColumn,
            parametersColumn)

    /**
     * Rows are deleted with their survey through the cascade, and nullable columns default to NULL
     * when an insert omits them.
     */
    override fun createSql() = """
        CREATE TABLE "$tableName" (
        "$idColumn" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$titleColumn" TEXT NOT NULL,
        "$typeColumn" TEXT NOT NULL,
        "$questionTypeColumn" TEXT DEFAULT NULL,
        "$activeColumn" INTEGER NOT NULL,
        "$positionColumn" INTEGER NOT NULL,
        "$externalIdColumn" TEXT DEFAULT NULL,
        "$surveyIdColumn" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$optionsColumn" TEXT DEFAULT NULL,
        "$parametersColumn" TEXT DEFAULT NULL
        );
        """.trimIndent()

    override fun upgradeSql(oldVersion: Int): List<String>? = null
}
