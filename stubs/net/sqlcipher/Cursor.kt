// Stand-in for SQLCipher for Android (net.sqlcipher): see SQLException.kt.
package net.sqlcipher

interface Cursor : android.database.Cursor
