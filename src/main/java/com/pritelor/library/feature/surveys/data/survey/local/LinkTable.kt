/*
 * Describes the link table, which ties a survey to an object by id and type and marks the link
 * active or not. The index constants are zero-based positions in columns, e.g. objectTypeIndex 4
 * is columns[4], object_type.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.favorites.TableSchema

/**
 * Class to get SQL queries for link table and helper fields for the table
 */
object LinkTable : TableSchema {

    override fun getVersion() = 0

    override fun getTableName() = "link"

    val table: String
        get() = tableName

    val idColumn = "id"

    val surveyIdColumn = "survey_id"

    val activeColumn = "active"

    val objectIdColumn = "object_id"

    val objectTypeColumn = "object_type"

    val surveyIdIndex: Int = 1

    val activeIndex: Int = 2

    val objectIdIndex: Int = 3

    val objectTypeIndex: Int = 4

    val columns = arrayOf(
            idColumn,
            surveyIdColumn,
            activeColumn,
            objectIdColumn,
            objectTypeColumn)

    /**
     * id is a text key that the caller supplies rather than one the database generates, and
     * deleting the survey row cascades to its links.
     */
    override fun createSql() = """
        CREATE TABLE "$tableName" (
        "$idColumn" TEXT PRIMARY KEY NOT NULL UNIQUE,
        "$surveyIdColumn" TEXT REFERENCES "survey"("id") ON DELETE CASCADE NOT NULL,
        "$activeColumn" INTEGER NOT NULL,
        "$objectIdColumn" TEXT NOT NULL,
        "$objectTypeColumn" TEXT NOT NULL
        );
        """.trimIndent()

    override fun upgradeSql(oldVersion: Int): List<String>? = null
}
