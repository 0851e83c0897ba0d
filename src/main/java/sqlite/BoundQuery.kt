/*
 * Wraps SQL as a query object that records parameter bindings and applies them only when the
 * database runs it, returning rows through a CursorRowReader.
 */
package sqlite

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery
import app.discover.RowCursor

internal class BoundQuery(
    override val sql: String,
    private val database: SupportSQLiteDatabase,
    override val argCount: Int
) : SqliteStatementHandle, SupportSQLiteQuery {
    /**
     * Keyed by parameter index, so binding the same index again replaces the earlier value.
     */
    private val bindings = mutableMapOf<Int, SupportSQLiteProgram.() -> Unit>()

    override fun bindLong(index: Int, value: Long?) {
        bindings[index] = {
            if (value == null) bindNull(index) else bindLong(index, value)
        }
    }

    override fun query(): RowCursor {
        // The database calls bindTo on this object, which applies the stored bindings.
        val cursor = database.query(this)
        return CursorRowReader(cursor)
    }

    override fun execute() {
        throw UnsupportedOperationException()
    }

    override fun close() {}

    override fun bindTo(statement: SupportSQLiteProgram) {
        bindings.values.forEach { bind -> bind(statement) }
    }

    override fun toString() = sql
}
