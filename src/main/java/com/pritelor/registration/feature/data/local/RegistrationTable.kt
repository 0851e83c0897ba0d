/*
 * Describes the registration table: its key combines type and id, its version is 0, and it has no
 * upgrade statements.
 */
package com.pritelor.registration.feature.data.local

import app.favorites.TableSchema

object RegistrationTable : TableSchema {
    private val COLUMNS = arrayOf("id", "type", "status")

    /**
     * Newlines become spaces, so the statement is a single line.
     */
    override fun createSql(): String = """CREATE TABLE registration (
'id' TEXT,
'type' TEXT,
'status' INTEGER,
PRIMARY KEY ("type", "id"))
""".replace('\n', ' ')

    override fun upgradeSql(to: Int): MutableList<String> = mutableListOf()

    override fun getTableName(): String = "registration"

    override fun getVersion() = 0

    fun getColumnNames(): Array<String> = COLUMNS
}
