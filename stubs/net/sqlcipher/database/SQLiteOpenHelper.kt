// Stand-in for SQLCipher for Android (net.sqlcipher): see ../SQLException.kt. Opens through
// android.database.sqlite.SQLiteOpenHelper; passwords are ignored.
package net.sqlcipher.database

import android.content.Context

abstract class SQLiteOpenHelper @JvmOverloads constructor(
    context: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory?,
    version: Int,
    private val hook: SQLiteDatabaseHook? = null
) {
    private var current: SQLiteDatabase? = null

    /**
     * The factory is dropped: null goes to the framework helper.
     */
    private val helper = object : android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
        override fun onConfigure(db: android.database.sqlite.SQLiteDatabase) {
            // Both hooks run back to back while configuring, with no key applied between, unlike
            // SQLCipher's order of preKey, key, postKey.
            wrap(db).let { hook?.preKey(it); hook?.postKey(it) }
        }

        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) = this@SQLiteOpenHelper.onCreate(wrap(db))

        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(wrap(db), oldVersion, newVersion)

        override fun onOpen(db: android.database.sqlite.SQLiteDatabase) = this@SQLiteOpenHelper.onOpen(wrap(db))
    }

    private fun wrap(db: android.database.sqlite.SQLiteDatabase): SQLiteDatabase =
        current?.takeIf { it.database === db } ?: SQLiteDatabase(db).also { current = it }

    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)

    open fun onOpen(db: SQLiteDatabase) {}

    @Synchronized
    open fun getWritableDatabase(password: String?): SQLiteDatabase = cipher { wrap(helper.writableDatabase) }

    @Synchronized
    open fun getWritableDatabase(password: CharArray?): SQLiteDatabase = cipher { wrap(helper.writableDatabase) }

    @Synchronized
    open fun getReadableDatabase(password: String?): SQLiteDatabase = cipher { wrap(helper.readableDatabase) }

    @Synchronized
    open fun getReadableDatabase(password: CharArray?): SQLiteDatabase = cipher { wrap(helper.readableDatabase) }

    @Synchronized
    open fun close() = helper.close()
}
