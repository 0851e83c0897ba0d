/*
 * Describes the answer_survey table, which records whether an answer set has been submitted; its
 * answer_set_id column points at answer_set rows and goes with them on delete.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import app.favorites.TableSchema

/**
 * Class to get SQL queries for answer_survey table and helper fields for the table
 */
object AnswerSurveyTable : TableSchema {

    override fun getVersion() = 0

    override fun getTableName() = "answer_survey"

    val idColumn = "id"

    val surveyIdColumn = "answer_set_id"

    val submittedColumn = "submitted"

    /**
     * Names are prefixed with the table, e.g. answer_survey.id, so they stay unambiguous in joins
     * with answer_set, which also has an id column.
     */
    val columns = arrayOf(
            "$tableName.$idColumn",
            "$tableName.$surveyIdColumn",
            "$tableName.$submittedColumn")

    /**
     * UNIQUE on the reference allows at most one row per answer set.
     */
    override fun createSql() = """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$surveyIdColumn" INTEGER REFERENCES "${AnswerSetTable.tableName}"("${AnswerSetTable.idColumn}") ON DELETE CASCADE NOT NULL UNIQUE,
        "$submittedColumn" INTEGER DEFAULT 0 NOT NULL
        );""".trimIndent()


    override fun upgradeSql(oldVersion: Int): List<String>? = null
}
