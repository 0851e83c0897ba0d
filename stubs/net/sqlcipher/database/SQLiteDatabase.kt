// Stand-in for SQLCipher for Android (net.sqlcipher): see ../SQLException.kt. A database opened
// with a password is a plain SQLite database here; the password is ignored.
package net.sqlcipher.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File

/**
 * Delegated members, such as transactions, throw the framework's exceptions, not net.sqlcipher's
 * as in SQLCipher.
 */
class SQLiteDatabase internal constructor(val database: android.database.sqlite.SQLiteDatabase) :
    SupportSQLiteDatabase by FrameworkBridge.wrap(database) {

    /**
     * A factory is never called: every query returns the framework's own cursor, not a
     * net.sqlcipher.Cursor.
     */
    interface CursorFactory

    override fun execSQL(sql: String) = cipher { database.execSQL(sql) }

    override fun execSQL(sql: String, bindArgs: Array<out Any?>) = cipher { database.execSQL(sql, bindArgs) }

    fun rawExecSQL(sql: String) = cipher { database.execSQL(sql) }

    /**
     * Arguments are bound as toString text, where SQLCipher binds numbers and blobs by type.
     */
    fun rawQuery(sql: String, selectionArgs: Array<out Any?>?): Cursor =
        cipher { database.rawQuery(sql, selectionArgs?.map { it?.toString() }?.toTypedArray()) }

    @JvmOverloads
    fun query(table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
              groupBy: String?, having: String?, orderBy: String?, limit: String? = null): Cursor =
        cipher { database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit) }

    fun query(distinct: Boolean, table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String>?,
              groupBy: String?, having: String?, orderBy: String?, limit: String?): Cursor =
        cipher { database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit) }

    fun insert(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        database.insert(table, nullColumnHack, values)

    fun insertOrThrow(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        cipher { database.insertOrThrow(table, nullColumnHack, values) }

    fun insertWithOnConflict(table: String, nullColumnHack: String?, values: ContentValues?, conflictAlgorithm: Int): Long =
        cipher { database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm) }

    fun replace(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        database.replace(table, nullColumnHack, values)

    fun replaceOrThrow(table: String, nullColumnHack: String?, values: ContentValues?): Long =
        cipher { database.replaceOrThrow(table, nullColumnHack, values) }

    fun update(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?): Int =
        cipher { database.update(table, values, whereClause, whereArgs) }

    fun updateWithOnConflict(table: String, values: ContentValues?, whereClause: String?, whereArgs: Array<String>?,
                             conflictAlgorithm: Int): Int =
        cipher { database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm) }

    fun delete(table: String, whereClause: String?, whereArgs: Array<String>?): Int =
        cipher { database.delete(table, whereClause, whereArgs) }

    @Suppress("DEPRECATION")
    val isDbLockedByOtherThreads: Boolean get() = database.isDbLockedByOtherThreads

    override fun compileStatement(sql: String): SQLiteStatement = cipher { SQLiteStatement(database.compileStatement(sql)) }

    companion object {
        const val CONFLICT_NONE = android.database.sqlite.SQLiteDatabase.CONFLICT_NONE
        const val CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE
        const val CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE
        const val OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE
        const val OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY
        const val CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY

        /** Loads SQLCipher's native library; nothing to load here. */
        @JvmStatic
        fun loadLibs(context: Context) {
        }

        @JvmStatic
        @JvmOverloads
        fun openDatabase(path: String, password: String?, factory: CursorFactory?, flags: Int,
                         hook: SQLiteDatabaseHook? = null): SQLiteDatabase = cipher {
            val opened = SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags))
            // Both hooks run back to back after opening, with no keying between, where SQLCipher
            // runs preKey before applying the key.
            hook?.preKey(opened)
            hook?.postKey(opened)
            opened
        }

        @JvmStatic
        fun openOrCreateDatabase(file: File, password: String?, factory: CursorFactory?): SQLiteDatabase =
            openDatabase(file.path, password, factory, CREATE_IF_NECESSARY)
    }
}
