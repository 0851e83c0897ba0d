/*
 * Creates a SessionStatus table in the app's SQLCipher database, keyed by uid with an indexed
 * status column. Construction tries this at once when a database exists. ensureSessionTable tries
 * again later, but only when the database is open and no other thread holds its lock. Each access
 * fetches the database anew from the app's local data source.
 */
package app.database2

import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.setup.AppServices
import app.util.Logger
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase

class SessionStatusUpdater {

    init {
        if (hasDatabase()) {
            createSessionTable()
        }
    }

    private fun createSessionTable() {
        // With no database the table is silently not created.
        val database = getDatabase()?: return

        // The flag keeps finally from calling endTransaction when beginTransaction itself threw.
        var transactionStarted = false
        try {
            database.beginTransaction()
            transactionStarted = true
            database.execSQL(
                "CREATE TABLE IF NOT EXISTS SessionStatus( uid TEXT PRIMARY KEY, status TEXT  )"
            )
            database.execSQL(
                "CREATE INDEX IF NOT EXISTS \"SessionStatus_Status\" ON SessionStatus (status);")
            database.setTransactionSuccessful()
        } catch (e: IllegalStateException) {
            Logger.debug("DatabaseSessionStatusUpdater", "IllegalStateException: " + e.message)
        } catch (e: SQLException) {
            Logger.debug("DatabaseSessionStatusUpdater", "SQLException: " + e.message)
        } finally {
            // Ends the transaction if it was started above, whether it succeeded or failed.
            if (transactionStarted) {
                database.endTransaction()
            }

        }
    }

    /**
     * A missing database counts as locked, so ensureSessionTable does nothing in that case.
     */
    private fun isDatabaseLocked(): Boolean {
        val database = getDatabase() ?: return true
        return !database.isOpen || database.isDbLockedByOtherThreads
    }

    fun ensureSessionTable() {
        if (!isDatabaseLocked() && hasDatabase()) {
            Logger.debug("DatabaseSessionStatusUpdater", "Setting up the SessionStatus table")
            val database = getDatabase()
            try {
                // createSessionTable opens its own transaction inside this one, and the outer one
                // is marked successful only if that call returns.
                database?.beginTransaction()
                createSessionTable()
                database?.setTransactionSuccessful()
            } finally {
                database?.endTransaction()
            }
        }
    }

    fun getDatabase(): SQLiteDatabase? {
        // Anything other than an SQLiteDatabase in optionalData, or a missing database, yields
        // null.
        return getAppComponent2(getEventBaseApplication(), AppServices::class)
            .createLocalDataSource()
            .database?.optionalData as? SQLiteDatabase
    }

    private fun hasDatabase(): Boolean {
        return getDatabase() != null
    }

    companion object
}
