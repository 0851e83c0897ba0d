/*
 * DDL for the type table with text id, name and external_id columns, passed through toSingleLine.
 */
package app.data.schema

import app.discover.state2.toSingleLine

object TypeTable {

    val CREATE_TABLE =
        """
        CREATE TABLE type (
            id TEXT,
            name TEXT,
            external_id TEXT
        );
        """.toSingleLine()
}
