/*
 * Describes the schema of a two-column text table whose id column is the primary key. The table is
 * created with a single CREATE statement, and no upgrade steps are returned for any version.
 */
package com.pritelor.core.user

import app.favorites.TableSchema

class RoleTable : TableSchema {
    override fun createSql(): String {
        // The table and column names are wrapped in single quotes, so the statement reads CREATE
        // TABLE 'user_roles' ('id' TEXT PRIMARY KEY, 'name' TEXT).
        return "CREATE TABLE '" + tableName + "' ('" + idColumn + "' TEXT PRIMARY KEY, '" + nameColumn + "' TEXT)"
    }

    override fun upgradeSql(version: Int): List<String> {
        // An empty list means no statements run on upgrade, whatever version is passed.
        return ArrayList()
    }

    override fun getTableName() = RoleTable.tableName
    /**
     * Reports baseVersion, which is 0, through the interface.
     */
    override fun getVersion() = RoleTable.baseVersion

    companion object {
        @JvmField val baseVersion = 0
        @JvmField val version = 1
        @JvmField val tableName = "user_roles"
        @JvmField val idColumn = "id"
        @JvmField val nameColumn = "name"
        @JvmField val columns = arrayOf(idColumn, nameColumn)

        fun getIdColumn(): String {
            return idColumn
        }

        fun getBaseVersion(): Int {
            return baseVersion
        }

        fun getNameColumn(): String {
            return nameColumn
        }

        fun getVersion(): Int {
            return version
        }

        fun getColumns(): Array<String> {
            return columns
        }

        fun getTableName(): String {
            return tableName
        }
    }
}
