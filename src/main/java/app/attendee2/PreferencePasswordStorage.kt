/*
 * Keeps each database file's password in a preference store under the SHA-256 hash of the file's
 * path, so a given path always maps to the same entry.
 */
package app.attendee2

import android.content.Context
import app.adapter.PreferenceStore
import app.database2.DatabaseFileHandler
import encryption.SecurePreferences
import app.util.HashUtil
import java.io.File

/**
 * The default store is SecurePreferences under a fixed name; clear wipes every entry in that
 * store, not just one file's entry.
 */
class PreferencePasswordStorage(context: Context, private val preference: PreferenceStore = SecurePreferences(context,
        "com.pritelor.database.attendee"
    )) : DatabaseFileHandler {


    override fun delete(file: File) {
        val key = HashUtil.sha256(file.path)
        preference.remove(key)
    }

    override fun getPathName(file: File): String? {
        val key = HashUtil.sha256(file.path)
        return preference.getString(key, null)
    }

    override fun write(file: File, password: String?) {
        val key = HashUtil.sha256(file.path)
        preference.putString(key, password)
    }

    override fun clear() {
        preference.clearAll()
    }
}
