/*
 * Describes the answer table, with one row for each answered survey item in an answer set, and
 * type and value stored as text. Each row references both answer_set and survey_item, taking those
 * tables' names and id columns from their schema objects so the references stay in step with them.
 */
package com.pritelor.library.feature.surveys.data.answer.local

import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import app.favorites.TableSchema

object AnswerTable : TableSchema {

    override fun getVersion() = 0

    override fun getTableName() = "answer"

    val idColumn = "id"

    val answerIdColumn = "answer_id"

    val answerSetIdColumn = "answer_set_id"

    val surveyItemIdColumn = "survey_item_id"

    val typeColumn = "type"

    val valueColumn = "value"

    val columns = arrayOf(
            idColumn,
            answerIdColumn,
            answerSetIdColumn,
            surveyItemIdColumn,
            typeColumn,
            valueColumn)

    /**
     * The answer_set_survey_item constraint allows one answer per item in a set, and the cascades
     * on both references mean that removing either the set or the item also removes the answer.
     */
    override fun createSql() = """
        CREATE TABLE "$tableName" (
        "$idColumn" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE NOT NULL,
        "$answerIdColumn" TEXT DEFAULT NULL,
        "$answerSetIdColumn" INTEGER NOT NULL REFERENCES "${AnswerSetTable.tableName}"("${AnswerSetTable.idColumn}") ON DELETE CASCADE,
        "$surveyItemIdColumn" TEXT NOT NULL REFERENCES "${SurveyItemTable.table}"("${SurveyItemTable.idColumn}") ON DELETE CASCADE,
        "$typeColumn" TEXT NOT NULL,
        "$valueColumn" TEXT DEFAULT NULL,
        CONSTRAINT answer_set_survey_item UNIQUE ("$answerSetIdColumn", "$surveyItemIdColumn")
        );""".trimIndent()

    override fun upgradeSql(oldVersion: Int): List<String>? = null
}
