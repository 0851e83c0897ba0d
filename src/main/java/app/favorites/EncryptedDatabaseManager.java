package app.favorites;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.adapter.PreferenceStore;

import app.content.CachePrefs;

import java.io.File;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import app.util.AppUtils;

import encryption.SecurePreferenceRegistry;

/**
 * Handles encrypted database for the app
 */
public final class EncryptedDatabaseManager {

    /** Name of the database **/
    private static final String DB_FILE = "user_data_crypt.db";
    /** Lock object */
    private static final Object lock = new Object();

    /** Database password */
    private static volatile String password;

    /** Instance of the encrypted database manager */
    private static EncryptedDatabaseManager instance;

    /**
     * Creates the singleton instance.
     */
    private EncryptedDatabaseManager() {
        // The native SQLCipher libraries must be loaded before any helper opens the database.
        SQLiteDatabase.loadLibs(Controller.getAppContext());

        prefs = ProductCore.getInstance().getComponent(SecurePreferenceRegistry.class).getGlobalPrefs();
    }

    /**
     * Closes the database helper
     */
    private void closeHelper() {
        SQLiteOpenHelper current = helper;
        if (current != null) {
            current.close();
        }
    }

    /**
     * Ensures that a password is available 
     */
    public static void ensurePassword() {
        // Guarded by lock, so concurrent callers generate and store at most one password.
        synchronized (lock) {
            if (AppUtils.isNotEmpty(password)) {
                return;
            }
            PreferenceStore prefs = EncryptedDatabaseManager.getInstance().prefs;
            String tempPw = prefs.getString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", null);

            // With no stored password any existing file cannot be decrypted, so it is deleted
            // before a new key is made; otherwise opening would fail on an unreadable file.
            if (TextUtils.isEmpty(tempPw)) {
                // attempt to remove file
                File db = Controller.getAppContext().getDatabasePath(DB_FILE);
                if (db != null) {
                    db.delete();
                }
            }

            if (TextUtils.isEmpty(tempPw)) {
                // none stored, generate one and save it
                tempPw = UUID.randomUUID().toString();
                prefs.putString("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW", tempPw);
            }

            // assign
            password = tempPw;
        }
    }

    /**
     * Retrieves the singleton manager instance
     * 
     * @return manager instance
     */
    public static synchronized EncryptedDatabaseManager getInstance() {
        if (instance == null) {
            instance = new EncryptedDatabaseManager();
            instance.openHelper();
        }
        return instance;
    }

    /** Preference store holding the database password */
    private final PreferenceStore prefs;

    /**
     * Helper
     */
    private UserDatabaseHelper helper;

    /**
     * Opens the helper
     */
    private void openHelper() {
        closeHelper();
        helper = new UserDatabaseHelper(DB_FILE);
    }

    /**
     * Checks to see whether a table exists
     * 
     * @param db
     *        the db to query
     * @param tableName
     *        the name of the table
     * @return true if the table exists
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {

        // key in the cache
        final String key = "tableExists_" + tableName;

        final CachePrefs cache = CachePrefs.getInstance();

        // check the cache first
        if (!cache.contains(key)) {

            Cursor c = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?", new String[] { tableName });
            boolean exists = false;
            if (c != null) {
                if (c.getCount() > 0) {
                    exists = true;
                }
                c.close();
            }

            // store for future reference
            cache.putBoolean(key, exists);

            return exists;
        }

        return cache.getBoolean(key, false);
    }

    /**
     * Registers a table
     * 
     * @param table
     *        to register
     */
    public void registerTable(TableSchema table) {

        // reset() closes the helper but leaves the field set; this covers a helper that was never
        // created.
        if (helper == null) {
            helper = new UserDatabaseHelper(DB_FILE);
        }
        helper.createOrUpdateTable(getDatabase(), table);
    }

    /**
     * Deletes the database and its password and discards the instance
     */
    public void reset() {
        // delete if possible
        File database = Controller.getAppContext().getDatabasePath(DB_FILE);
        if (database != null) {
            // delete file and clear preference to force a reset
            prefs.remove("com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW");
            database.delete();
        }

        // close and destroy the helpers
        closeHelper();
        // Clearing instance and password makes the next getInstance build a fresh manager and
        // helper.
        instance = null;
        password = null;
    }

    /**
     * Retrieve an instance of the DataBase in a thread safe manner.
     * 
     * @return the instance of the app database.
     */
    public synchronized SQLiteDatabase getDatabase() {
        // make sure we have a valid password
        ensurePassword();
        try {
            return helper.getWritableDatabase(password);
        } catch (SQLiteException e) {
            // could not open: delete the database, renew the password and retry
            reset();
            ensurePassword();
            openHelper();
            return helper.getWritableDatabase(password);
        }
    }

}
