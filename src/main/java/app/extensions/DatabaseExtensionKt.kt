package app.extensions

import android.database.Cursor
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import app.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase

fun SupportSQLiteDatabase.isDatabaseHealthy(): Boolean {
    var sqliteMasterCursor: Cursor? = null
    var quickCheckCursor: Cursor? = null
    var healthy = false
    try {
        sqliteMasterCursor = query("SELECT * FROM sqlite_master")
        quickCheckCursor = query("PRAGMA QUICK_CHECK", emptyArray<Any>())
        // With no rows, getString below throws and the catch leaves healthy false.
        quickCheckCursor.moveToFirst()
        healthy = TextUtils.equals("ok", quickCheckCursor.getString(0)) &&
                sqliteMasterCursor.moveToFirst()
    } catch (e: Throwable) {
        // Any failure leaves the database reported as unhealthy
    } finally {
        // Both cursors are closed in finally so neither leaks when a query or read throws.
        sqliteMasterCursor?.close()
        quickCheckCursor?.close()
    }
    return healthy
}

fun SQLiteDatabase.rawQuery2(query: SqlQuery): Cursor {
    return this.rawQuery(query.sql, query.args)
}
