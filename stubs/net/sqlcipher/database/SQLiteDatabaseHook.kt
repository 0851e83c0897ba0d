// Stand-in for SQLCipher for Android (net.sqlcipher): see ../SQLException.kt.
package net.sqlcipher.database

interface SQLiteDatabaseHook {
    fun preKey(database: SQLiteDatabase)
    fun postKey(database: SQLiteDatabase)
}
