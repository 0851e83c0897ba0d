/*
 * Extends BindableStatement with row querying, execution and closing for sqlite-backed statements.
 */
package sqlite

import app.discover.BindableStatement
import app.discover.RowCursor

interface SqliteStatementHandle : BindableStatement{
    fun query(): RowCursor
    fun close()
    fun execute()
}
