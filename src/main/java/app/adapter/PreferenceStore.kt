/*
 * Declares a key-value preference store backed by Android SharedPreferences, with typed put and
 * get pairs for strings, string sets, ints, longs and booleans. Only clearAll and getAll have
 * default bodies here, and both act directly on the SharedPreferences that getSharedPrefs returns.
 */
package app.adapter

import android.content.SharedPreferences
import java.security.InvalidKeyException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

interface PreferenceStore {
    fun getSharedPrefs(): SharedPreferences
    fun contains(key: String): Boolean
    /**
     * apply queues the write, so this returns before the cleared state reaches disk.
     */
    fun clearAll() { getSharedPrefs().edit().clear().apply() }
    fun remove(key: String)
    fun getAll(): Map<String, *> = getSharedPrefs().all

    fun putString(key: String, value: String?)
    fun getString(key: String, defaultValue: String?): String?

    /**
     * The declared exceptions are cipher failures, so implementations may encrypt values. Callers
     * of putSecureStringSet have to handle them.
     */
    @Throws(InvalidKeyException::class, BadPaddingException::class, IllegalBlockSizeException::class)
    fun putSecureStringSet(key: String, value: Set<String>?)
    /**
     * No plain putStringSet exists here, so putSecureStringSet is the only way to write a set
     * through this interface.
     */
    fun getStringSet(key: String, defaultValue: Set<String>?): Set<String>?

    fun putInt(key: String, value: Int)
    fun getInt(key: String, default: Int): Int

    fun putLong(key: String, value: Long)
    fun getLong(key: String, default: Long): Long

    fun putBoolean(key: String, value: Boolean)
    fun getBoolean(key: String, default: Boolean): Boolean
}
