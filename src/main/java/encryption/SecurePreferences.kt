/*
 * Stores preferences in a private SharedPreferences file, passing booleans, ints and longs through
 * unchanged while encrypting strings and string-set entries with a SecureCipher whose key alias is
 * derived from the file name. The files and the cipher are opened lazily, so no keystore work
 * happens until a string value needs encrypting or decrypting. Reads decrypt each stored entry,
 * and writes use apply, which saves asynchronously.
 */
package encryption

import android.content.Context
import android.content.SharedPreferences
import app.adapter.PreferenceStore

/**
 * A very simple wrapping around [SharedPreferences] that encrypts/decrypts string values as they persist to disk.
 */
internal class SecurePreferences(private val context: Context, private val name: String): PreferenceStore {
  private val plainPrefs by lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }
  private val wrappedPrefs by lazy { context.getSharedPreferences("wrapped:::" + name, Context.MODE_PRIVATE) }
  private val secureCipher by lazy { SecureCipher(context, "com.pritelor.core.encryption.SecurePreference.$name") }

  override fun putBoolean(id: String, value: Boolean) = plainPrefs.edit().putBoolean(id, value).apply()
  override fun putInt(id: String, value: Int) = plainPrefs.edit().putInt(id, value).apply()
  override fun putLong(id: String, value: Long) = plainPrefs.edit().putLong(id, value).apply()
  override fun contains(id: String): Boolean = plainPrefs.contains(id)

  override fun putString(id: String, value: String?) {
    // Null is written as is, which SharedPreferences treats the same as removing the key.
    val encryptedValue = if (value != null) secureCipher.encrypt(value) else null
    return plainPrefs.edit().putString(id, encryptedValue).apply()
  }
  override fun putSecureStringSet(prefKey: String, values: Set<String>?) {
    // Each element is encrypted separately with its own IV.
    val encryptedSet = values?.map { secureCipher.encrypt(it) }?.toSet()
    return plainPrefs.edit().putStringSet(prefKey, encryptedSet).apply()
  }

  override fun getBoolean(id: String, defaultValue: Boolean): Boolean = plainPrefs.getBoolean(id, defaultValue)

  override fun getString(id: String, defaultValue: String?): String? {
    val actualPref = plainPrefs.getString(id, defaultValue)
    // A result equal to the default is treated as absent and returned without decrypting; for
    // example, a missing key with default "x" yields "x" rather than decrypt("x").
    return if (actualPref != null && actualPref != defaultValue) secureCipher.decrypt(actualPref) else defaultValue
  }
  override fun getStringSet(prefKey: String, defaultValues: Set<String>?): Set<String>? {
    val actualPref = plainPrefs.getStringSet(prefKey, defaultValues)
    // Same rule as getString: the default set is returned as is, never decrypted.
    return if (actualPref != null && actualPref != defaultValues) {
      actualPref.map { secureCipher.decrypt(it) }.toSet()
    } else {
      defaultValues
    }
  }

  override fun getInt(id: String, defaultValue: Int): Int = plainPrefs.getInt(id, defaultValue)
  override fun getLong(id: String, defaultValue: Long): Long = plainPrefs.getLong(id, defaultValue)
  override fun remove(id: String) = plainPrefs.edit().remove(id).apply()

  /**
   * Clears both the plain file and its prefixed companion file.
   */
  fun clear() {
    plainPrefs.edit().clear().apply()
    wrappedPrefs.edit().clear().apply()
  }

  override fun clearAll() {
    clear()
  }

  override fun getSharedPrefs(): SharedPreferences {
    throw UnsupportedOperationException("SecurePreference does not expose SharedPreferences")
  }

  companion object
}
