// Stand-in for SQLCipher for Android (net.sqlcipher): see ../SQLException.kt.
package net.sqlcipher.database

open class SQLiteException(message: String? = null) : net.sqlcipher.SQLException(message)

/** Runs a call on android.database.sqlite, turning its errors into this package's. */
internal inline fun <T> cipher(block: () -> T): T = try {
    block()
} catch (e: android.database.sqlite.SQLiteException) {
    throw SQLiteException(e.message).apply { initCause(e) }
}
