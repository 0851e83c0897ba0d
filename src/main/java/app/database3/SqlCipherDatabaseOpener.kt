/*
 * Opens an encrypted SQLCipher database file and wraps it as a Database backed by a SqlDelight
 * driver. Opening follows three guarded steps: open with the key from DatabaseFileHandler, run a
 * health check, then build the wrapper, which reads the version from the info table. If any step
 * fails, the file is deleted and the error surfaces as an exception, so a broken file never stays
 * on disk to be reopened.
 */
package app.database3

import app.database.error.InvalidDatabaseError
import app.database2.Database
import app.database2.DatabaseFileHandler
import app.database2.DatabaseOpener
import app.extensions.isDatabaseHealthy
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class SqlCipherDatabaseOpener(
    private val passwordStorage: DatabaseFileHandler,
) : DatabaseOpener {

    override fun open(group: String, file: File): Database {
        // A wrong key or a corrupt file surfaces here as SQLiteException. The file is removed
        // before InvalidDatabaseError is thrown.
        val database = try {
            SQLiteDatabase.openDatabase(file.path, passwordStorage.getPathName(file), null, 0)
        } catch (e: SQLiteException) {
            file.delete()
            throw InvalidDatabaseError(cause = e)
        }
        // The handle was opened successfully at this point, so it is closed before the file is
        // deleted.
        if (!database.isDatabaseHealthy()) {
            database.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        }
        // Construction can throw because currentVersion is read eagerly. A missing info row or a
        // null version therefore closes the handle and deletes the file, and the original
        // exception is rethrown unchanged.
        return try {
            ScheduleDatabase(group, database)
        } catch (e: Throwable) {
            database.close()
            file.delete()
            throw e
        }
    }

    /**
     * The same SQLiteDatabase backs both the driver and the close, path and optionalData members,
     * so closing this object invalidates the driver too.
     */
    private class ScheduleDatabase(
        private val group: String,
        private val database: SQLiteDatabase,
        private val driver: SqlDriver = AndroidSqliteDriver(database),
    ) : TransacterImpl(driver),
        SqlDriver by driver,
        Database {

        private val schemaName = "schedule"

        override val optionalData: Any get() = database

        override fun close() {
            database.close()
        }

        override val path
            get() = database.path

        /**
         * Captured once at construction from writableVersion. Later changes to db_version are not
         * reflected here or in toString, while writableVersion re-queries on every read.
         */
        override val currentVersion = writableVersion

        override val transactions
            get() = driver.currentTransaction()

        override val displayName: String
            get() = group

        /**
         * Reads db_version from the info row whose serial is 1. A missing row or a NULL value
         * gives null, which becomes InvalidDatabaseError. Query failures are wrapped in the same
         * error with the cause kept.
         */
        override val writableVersion: Database.DatabaseVersion get() = try {
            executeQuery(null, "SELECT db_version FROM info WHERE serial = ?1", 1) {
                bindLong(1, 1L)
            }.use {
                if (it.next()) {
                    it.getLong(0)?.let { version -> VersionNumber(version) }
                } else {
                    null
                }
            }
        } catch (e: Throwable) {
            throw InvalidDatabaseError("Database does not have a valid version", e)
        } ?: throw InvalidDatabaseError("Database does not have a valid version")

        /**
         * Two wrappers are equal only when they share the group name and the same underlying
         * SQLiteDatabase instance. This matches hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other)
                return true
            if (other !is ScheduleDatabase) return false
            if (displayName != other.displayName) return false
            if (database != other.database) return false
            return true
        }

        override fun hashCode(): Int {
            var result = displayName.hashCode()
            result = 31 * result + database.hashCode()
            return result
        }

        override fun toString(): String {
            return "ScheduleDatabase(group='$displayName', version='$currentVersion')"
        }
    }
}
