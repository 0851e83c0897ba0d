/*
 * DDL for type_event_links, pairing text type_id with event_id, passed through toSingleLine.
 */
package app.data.schema

import app.discover.state2.toSingleLine

object TypeEventLinksTable {

    val CREATE_TABLE =
        """
        CREATE TABLE type_event_links (
            type_id TEXT,
            event_id TEXT
        );
        """.toSingleLine()
}
