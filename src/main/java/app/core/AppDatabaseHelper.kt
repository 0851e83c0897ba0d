/*
 * Opens the app's SQLCipher-encrypted event database, keeping its password in global secure
 * preferences, and creates or migrates the events table. openDatabase fetches or creates the key
 * under a shared lock and opens a writable database with it. On an SQLiteException it passes the
 * error and a retry to the migration hook, which is also handed to the superclass.
 */
package app.core

import android.content.Context
import com.pritelor.core.model.ProductCore
import com.pritelor.multievent.data.AppDatabaseEventsTable
import database.cipher.SqlCipherMigrationHook
import encryption.SecurePreferenceRegistry
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import net.sqlcipher.database.SQLiteOpenHelper

@Suppress("ConstPropertyName")
open class AppDatabaseHelper(
    context: Context,
    private val databaseHook: SqlCipherMigrationHook = SqlCipherMigrationHook(context, DATABASE_NAME)
) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION, databaseHook) {

    /**
     * Runs under a lock shared by every instance, so two first opens cannot each generate and
     * store a different key.
     */
    private fun loadEncryptionKey(): String = synchronized(lock) {
        val preferenceStore = ProductCore.getInstance()
            .getComponent(SecurePreferenceRegistry::class.java)
            .getGlobalPrefs()
        preferenceStore.getString(SP_KEY_ENC_KEY, "").let { oldEncryptionKey ->
            if (oldEncryptionKey.isNullOrBlank()) {
                // 没有密钥时生成一个新的随机密钥并保存。
                UUID.randomUUID().toString().apply {
                    // apply returns the UUID string itself, so the value stored and the key
                    // returned are the same.
                    preferenceStore.putString(SP_KEY_ENC_KEY, this)
                }
            } else oldEncryptionKey
        }
    }

    companion object {
        const val DATABASE_NAME = "app.db"
        const val DATABASE_VERSION = 4
        const val SP_KEY_ENC_KEY = "APP_DB_PASS"
        private val lock = Any()
    }

    fun openDatabase(): SQLiteDatabase {
        return try {
            getWritableDatabase(loadEncryptionKey())
        } catch (sqLiteException: SQLiteException) {
            // The retry loads the key again rather than reusing the one from the failed attempt.
            databaseHook.openWithRecovery(sqLiteException) {
                getWritableDatabase(loadEncryptionKey())
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        val addPrivateCodeColumnQuery = "ALTER TABLE ${AppDatabaseEventsTable.tableName} " +
            "ADD COLUMN private_code TEXT"
        // Steps are cumulative: a version 1 database gets all three columns in this order, while a
        // version 3 database only gets min_app_version.
        if (oldVersion < 2) {
            db.execSQL(addPrivateCodeColumnQuery)
        }
        val addPrivateCodesColumnQuery = "ALTER TABLE ${AppDatabaseEventsTable.tableName} " +
            "ADD COLUMN private_codes TEXT"
        if (oldVersion < 3) {
            db.execSQL(addPrivateCodesColumnQuery)
        }
        val addMinAppVersionColumnQuery = "ALTER TABLE ${AppDatabaseEventsTable.tableName} " +
            "ADD COLUMN min_app_version TEXT"
        if (oldVersion < 4) {
            db.execSQL(addMinAppVersionColumnQuery)
        }
    }

    /**
     * Runs only for a new database, which is then recorded at DATABASE_VERSION, so onUpgrade is
     * skipped and the table comes from createTableStatement alone.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(AppDatabaseEventsTable.createTableStatement())
    }
}
