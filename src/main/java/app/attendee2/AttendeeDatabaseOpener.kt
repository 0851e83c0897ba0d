/*
 * Opens a SQLCipher-encrypted attendee file with the password held by the file handler and wraps
 * it as a Database that also acts as a SQLDelight driver. The file must open with the key, pass
 * the health check and hold a parsable version row; any failure deletes the file and throws. The
 * wrapper forwards driver calls to an Android driver built on the same handle.
 */
package app.attendee2

import app.database.error.InvalidDatabaseError
import app.database2.Database
import app.database2.Database.DatabaseVersion
import app.database2.DatabaseFileHandler
import app.database2.DatabaseOpener
import app.extensions.isDatabaseHealthy
import app.util.DateUtil
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.SqlPreparedStatement
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

class AttendeeDatabaseOpener(
    private val passwordStorage : DatabaseFileHandler
): DatabaseOpener {

    override fun open(group: String, file: File): Database {

        // The string that getPathName stores for this file is used as the key, so a missing or
        // wrong key, or a corrupt file, ends up in the catch.
        val dbHandle = try {
            SQLiteDatabase.openDatabase(
                file.getPath(),
                passwordStorage.getPathName(file),
                null as SQLiteDatabase.CursorFactory?,
                0,
                CipherHook()
            )
        }catch (e: Throwable){
            // Deleting before rethrowing means the bad file is not there for the next open
            // attempt.
            file.delete()
            throw InvalidDatabaseError(cause = e)
        }

        if(! dbHandle.isDatabaseHealthy()) {
            dbHandle.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        }

        // Building the wrapper reads the version, so a missing or malformed version row throws
        // here, and the handle is closed and the file removed as in the earlier checks.
        return try {
            AttendeeDatabase(group, dbHandle)
        }catch (e: Throwable){
            dbHandle.close()
            file.delete()
            throw e
        }
    }

    companion object {
        private class CipherHook : SQLiteDatabaseHook {
            override fun postKey(database: SQLiteDatabase) {
                database.rawExecSQL("PRAGMA cipher_compatibility=3;")
            }

            override fun preKey(database: SQLiteDatabase) {}
        }
    }

    private class AttendeeDatabase(
        override val displayName: String,
        private val sqliteDatabase: SQLiteDatabase,
        private val driver: SqlDriver = AndroidSqliteDriver (sqliteDatabase)
    ): TransacterImpl(driver), SqlDriver, Database {
        private val name = "attendees"

        override val path: String? = sqliteDatabase.path

        /**
         * Evaluated once at construction, so the version query runs when the wrapper is built;
         * writableVersion, by contrast, queries again on every access.
         */
        override val currentVersion: DatabaseVersion = writableVersion

        override val optionalData: Any
            get() = sqliteDatabase

        override val writableVersion: DatabaseVersion
            get() = try {
                executeQuery(
                    identifier = null,
                    sql = "SELECT value FROM info WHERE key='version'",
                    parameters = 0
                ).use {
                    // Only the first row is used; a null value, or a string DateUtil cannot parse
                    // as ISO 8601, gives null, which the elvis below turns into
                    // InvalidDatabaseError.
                    if(it.next()){
                        it.getString(0)?.let { version ->
                            DateUtil.parseIso8601(version)?.let { date ->
                                AttendeeVersion(date)
                            }
                        }
                    }else{
                        null
                    }
                }
            }catch (e: Throwable){
                throw InvalidDatabaseError("Database does not have a valid version", e)
            } ?: throw InvalidDatabaseError("Database does not have a valid version")

        override fun currentTransaction() = driver.currentTransaction()

        override fun newTransaction() = driver.newTransaction()


        override fun execute(
            identifier: Int?,
            sql: String,
            parameters: Int,
            binders: (SqlPreparedStatement.() -> Unit)?
        )= driver.execute(identifier, sql, parameters, binders)

        override fun executeQuery(
            identifier: Int?,
            sql: String,
            parameters: Int,
            binders: (SqlPreparedStatement.() -> Unit)?
        ): SqlCursor{
            return driver.executeQuery(identifier, sql, parameters, binders)
        }

        /**
         * Closes the SQLCipher handle that the driver shares; the driver is not closed on its own.
         */
        override fun close() {
            sqliteDatabase.close()
        }

        /**
         * Two wrappers are equal only when they have the same group name and the same handle;
         * hashCode mixes those same two fields, so equal wrappers hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AttendeeDatabase) return false

            if (displayName != other.displayName) return false
            if (sqliteDatabase != other.sqliteDatabase) return false

            return true
        }

        override fun hashCode(): Int {
            var result = displayName.hashCode()
            result = 31 * result + sqliteDatabase.hashCode()
            return result
        }

        override fun toString(): String {
            return "AttendeeDatabase(group='$displayName', version='$currentVersion')"
        }
    }

}
