// Stand-in for SQLCipher for Android (net.sqlcipher), whose native library does not load on this
// JVM: the called members only, handing on to android.database.sqlite (no encryption; keys are ignored).
package net.sqlcipher

open class SQLException(message: String? = null) : android.database.SQLException(message)
