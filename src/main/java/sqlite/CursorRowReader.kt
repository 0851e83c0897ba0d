/*
 * Adapts an Android Cursor to RowCursor: next advances one row and reports whether one exists, and
 * each getter checks isNull first so SQL NULL columns come back as Kotlin null.
 */
package sqlite

import android.database.Cursor
import app.discover.RowCursor

internal class CursorRowReader(private val cursor: Cursor) : RowCursor {
    override fun next(): Boolean = cursor.moveToNext()
    override fun getString(index: Int): String? =
        if (cursor.isNull(index)) null else cursor.getString(index)

    override fun getLong(index: Int): Long? =
        if (cursor.isNull(index)) null else cursor.getLong(index)

    override fun getDouble(index: Int): Double? =
        if (cursor.isNull(index)) null else cursor.getDouble(index)

    override fun close() {
        cursor.close()
    }
}
