/*
 * Describes the survey table, the parent that answer_set, link and survey_item reference by the
 * literal names survey and id, so renaming either one here has to be mirrored in those tables.
 * Column names stay private, and callers get only qualifiedColumns and the schema methods.
 */
package com.pritelor.library.feature.surveys.data.survey.local

import app.favorites.TableSchema

/**
 * Class to get SQL queries to use with Survey table
 */
object SurveyTable : TableSchema {

    override fun getVersion() = 0

    override fun getTableName() = "survey"

    private val idColumn = "id"

    private val titleColumn = "title"

    private val activeColumn = "active"

    private val surveyExternalIdColumn = "external_id"

    private val versionColumn = "version"

    private val typeColumn = "type"

    private val linkTypeColumn = "link_type"

    private val linkParentColumn = "link_parent"

    private val visibleColumn = "visible"

    private val columns = arrayOf(
            idColumn,
            titleColumn,
            activeColumn,
            surveyExternalIdColumn,
            versionColumn,
            typeColumn,
            linkTypeColumn,
            linkParentColumn,
            visibleColumn)

    /**
     * Prefixes every name with the table, giving entries such as survey.id and survey.visible for
     * joins where column names overlap. It must stay below columns, because object properties
     * initialize in order.
     */
    val qualifiedColumns = columns.map { "$tableName.$it" }.toTypedArray()

    override fun createSql() = """
        CREATE TABLE '$tableName' (
        '$idColumn' TEXT PRIMARY KEY NOT NULL UNIQUE,
        '$titleColumn' TEXT NOT NULL,
        '$activeColumn' INTEGER NOT NULL,
        '$surveyExternalIdColumn' TEXT DEFAULT NULL,
        '$versionColumn' TEXT NOT NULL,
        '$typeColumn' TEXT NOT NULL,
        '$linkTypeColumn' TEXT NOT NULL,
        '$linkParentColumn' TEXT DEFAULT NULL,
        '$visibleColumn' INTEGER NOT NULL
        );
        """.trimIndent()

    override fun upgradeSql(oldVersion: Int) : List<String>? = null

}
