/*
 * Describes the local recommendations table to the TableSchema contract: its name, version 1, the
 * create statement and the column list. The create statement is built once, when the object is
 * first initialised, and createSql returns that same string on every call.
 */
package com.pritelor.library.feature.recommendations.app.data.local

import app.favorites.TableSchema
import app.text.replaceNewlines

/**
 * Defines the schema for the "recommendations" local table.
 */
internal object RecommendationTable : TableSchema {
    override fun getTableName(): String = "recommendations"

    override fun getVersion(): Int = 1

    /**
     * A row is identified by source, object_id and object_type together, so two rows that differ
     * only in object_subtype or recommendation_type share a key; phrase and recommendation_ids are
     * the only nullable columns.
     */
    private val createTableSql: String = """
        CREATE TABLE recommendations (
            source TEXT NOT NULL,
            object_id TEXT NOT NULL,
            object_type TEXT NOT NULL,
            object_subtype TEXT NOT NULL,
            recommendation_type TEXT NOT NULL,
            phrase TEXT,
            recommendation_ids TEXT,
            PRIMARY KEY(source, object_id, object_type)
        );
        """.replaceNewlines()

    override fun createSql(): String = createTableSql

    /**
     * Returns null for every fromVersion, so this schema supplies no upgrade statements.
     */
    override fun upgradeSql(fromVersion: Int): List<String>? = null

    /**
     * All column names in the same order as the baseline `CREATE TABLE` in [createSql].
     */
    val columns: Array<String> = arrayOf(
        "source",
        "object_id",
        "object_type",
        "object_subtype",
        "recommendation_type",
        "phrase",
        "recommendation_ids"
    )
}
