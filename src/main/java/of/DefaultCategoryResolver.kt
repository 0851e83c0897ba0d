/*
 * Reads category serials from local data. Entity categories come from the event type's cursor,
 * session categories from the event, and root ancestor categories from a recursive query on the
 * app database. Each serial becomes a linked object typed as an entity or session category, and
 * null serials are skipped.
 */
package of

import android.database.Cursor
import app.content.Event
import app.content.EventType
import app.extensions.closeIfOpen
import app.extensions.cursorSequence
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.extensions.rawQuery2
import app.setup.AppServices
import app.util.Logger
import app.util.SqlQuery
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import survey4.LinkedObject

open class DefaultCategoryResolver : CategoryResolver {

    override fun findEntityCategories(entityId: Long): List<LinkedObject> {
        // The cursor is closed in finally even if mapping throws, and column 0 is read as the
        // serial.
        val cursor = EventType(entityId).categories
        try {
            return cursor.cursorSequence().mapNotNull {
                cursor.getString(0)?.let { categorySerial ->
                    LinkedObject("entity_category", categorySerial)
                }
            }.toList()
        } finally {
            cursor?.takeUnless { it.isClosed }?.close()
        }
    }

    override fun findSessionCategories(sessionId: Long): List<LinkedObject> {
        return Event(sessionId).categorySerials.map { categorySerial ->
            LinkedObject("session_category", categorySerial)
        }
    }

    override fun findAncestorCategories(entityId: Long): List<LinkedObject> {
        // Walks up the category tree of the event type and keeps only the root categories
        val query = SqlQuery(
            """WITH recursive
    ancestor_of(parent) AS
        (SELECT event_type_category FROM event_type_event_type_category_links WHERE event_type = ?
        UNION SELECT parent_ref FROM event_type_category, ancestor_of
        WHERE event_type_category.serial = ancestor_of.parent)
    SELECT serial FROM event_type_category
    WHERE serial IN ancestor_of AND parent_ref = 0"""
        )
        // The placeholder is bound to the event type id as text. Example: category 5 has parent 2,
        // and 2 has parent_ref 0. The walk collects 5, 2 and 0, so only 2 is returned.
        query.addArg(entityId.toString())
        // Anything other than an open SQLCipher database yields an empty list without querying.
        return getAppComponent2(getEventBaseApplication(), AppServices::class).createLocalDataSource().database?.optionalData.let {
            it as? SQLiteDatabase
        }?.takeIf {
            it.isOpen
        }?.let { database ->
            database.beginTransaction()
            var cursor: Cursor? = null
            var result: List<LinkedObject>? = null
            // An SQLiteException is only logged, leaving result null, so the caller gets an empty
            // list.
            try {
                cursor = database.rawQuery2(query)
                result = cursor.cursorSequence().mapNotNull {
                    it.getString(0)?.let { categorySerial ->
                        LinkedObject("entity_category", categorySerial)
                    }
                }.toList()
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                Logger.debug(database.toString(), "SQLException:  " + e.message)
            } finally {
                // The transaction is ended and the cursor closed whether or not the query
                // succeeded.
                database.endTransaction()
                cursor?.closeIfOpen()
            }
            result
        } ?: emptyList()
    }

}
