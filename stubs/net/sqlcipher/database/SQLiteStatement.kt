// Stand-in for SQLCipher for Android (net.sqlcipher): see ../SQLException.kt.
package net.sqlcipher.database

import androidx.sqlite.db.SupportSQLiteStatement

class SQLiteStatement internal constructor(statement: android.database.sqlite.SQLiteStatement) :
    SupportSQLiteStatement by FrameworkBridge.wrap(statement)
