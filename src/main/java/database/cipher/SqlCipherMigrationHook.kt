package database.cipher

import android.content.Context
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SQLiteException
import java.io.File

/**
 * SQLCipher hook that runs `PRAGMA cipher_migrate` after keying once [openWithRecovery]
 * has requested a migration.
 */
class SqlCipherMigrationHook(context: Context, databaseName: String) : SQLiteDatabaseHook {
    private val databaseFile = File(context.getDatabasePath(databaseName).path)
    private val databaseExists = databaseFile.exists()

    override fun preKey(database: SQLiteDatabase) {}

    private var migrationNeeded = false

    /**
     * Retries opening an existing database with cipher migration enabled,
     * deleting the database file and opening it again if the retry fails.
     *
     * @return The opened database
     * @throws SQLiteException if the database file did not exist, could not be deleted or could not be opened
     */
    fun openWithRecovery(e: SQLiteException, getWritableDatabase: () -> SQLiteDatabase): SQLiteDatabase {
        // A database that never existed cannot need migration, so the original error is rethrown
        // unchanged.
        if (!databaseExists)
            throw e

        return try {
            // The flag must be set before the retry, because postKey reads it while that open is
            // running.
            migrationNeeded = true
            getWritableDatabase()
        } catch (retryError: SQLiteException) {
            // This is a last resort that discards all stored data so that a fresh database can be
            // created; if the delete fails, the retry error is rethrown.
            if (databaseFile.delete()) {
                getWritableDatabase()
            } else {
                throw retryError
            }
        }
    }

    override fun postKey(database: SQLiteDatabase) {
        if (migrationNeeded) {
            database.rawQuery("PRAGMA cipher_migrate;", emptyArray<String>())
                .use { cursor ->
                    if (!cursor.moveToFirst() || cursor.getInt(0) != 0)
                        throw SQLiteException("Cipher migration failed")
                }
        }
    }
}
