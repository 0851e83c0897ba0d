/*
 * Wraps a compiled SupportSQLiteStatement for statements that run without returning rows: bindings
 * go straight to the statement, execute runs it, and close releases it.
 */
package sqlite

import androidx.sqlite.db.SupportSQLiteStatement
import app.discover.RowCursor

private class SqliteStatement(private val statement: SupportSQLiteStatement) :
    SqliteStatementHandle {
    override fun bindLong(index: Int, value: Long?) {
        // A null value binds SQL NULL.
        if (value == null) {
            statement.bindNull(index)
        } else {
            statement.bindLong(index, value)
        }
    }

    override fun query(): RowCursor {
        throw UnsupportedOperationException()
    }

    override fun close() {
        statement.close()
    }

    override fun execute() {
        statement.execute()
    }
}
