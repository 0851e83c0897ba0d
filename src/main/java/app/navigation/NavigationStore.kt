/*
 * Turns three menu tables into RxJava Flowables. items, sections and roles each pass a query and a
 * row reader to rows, which runs the query on subscription and emits one object per row. Nothing
 * is cached, so every subscription queries again. Items carry sectionId and roles carry navItemId,
 * which are the keys that link the three streams.
 */
package app.navigation

import android.database.Cursor
import android.net.Uri
import io.reactivex.Flowable
import net.sqlcipher.database.SQLiteDatabase

/**
 * Reads the drawer menu of the event database: its entries ("navigation", for this device), their
 * headings ("navigation_section") and the roles that may see them ("navigation_role"). Without a
 * database the menu is empty.
 */
class NavigationStore(private val database: SQLiteDatabase?) {

    /**
     * Keeps entries whose device is null, empty or "android" (bound as the single argument) and
     * sorts them by sort order. The column list is whatever getKeys() returns, joined with commas.
     */
    fun items(): Flowable<NavItem> = rows(
        "SELECT ${NavigationKeys.getKeys().joinToString()} FROM ${NavigationKeys.getNavigation()}" +
            " WHERE ${NavigationKeys.getDevice()} IS NULL OR ${NavigationKeys.getDevice()} IN ('', ?)" +
            " ORDER BY ${NavigationKeys.getSortOrder()}",
        arrayOf("android"),
    ) {
        // Columns are read by position through the NavigationKeys index getters, so these must
        // match the order of getKeys(). Null text becomes an empty string, so a missing link gives
        // Uri.parse("").
        NavItem(
            it.getInt(NavigationKeys.getSerialIndex()),
            it.getInt(NavigationKeys.getNavigationSectionRefIndex()),
            it.getString(NavigationKeys.getIconIndex()) ?: "",
            it.getString(NavigationKeys.getTitleIndex()) ?: "",
            Uri.parse(it.getString(NavigationKeys.getLinkUrlIndex()) ?: ""),
            it.getString(NavigationKeys.getOptionsIndex()) ?: "",
        )
    }

    fun sections(): Flowable<NavSection> =
        rows("SELECT serial, title, pinned FROM navigation_section ORDER BY sort_order", arrayOf()) {
            // Only a stored 1 counts as pinned; 0 or 2 both give false.
            NavSection(it.getInt(0), it.getString(1) ?: "", it.getInt(2) == 1)
        }

    fun roles(): Flowable<NavRole> =
        rows("SELECT navigation_ref, role FROM navigation_role", arrayOf()) {
            NavRole(it.getInt(0), it.getString(1) ?: "")
        }

    /**
     * The whole result is read into a list inside fromCallable, and use closes the cursor before
     * any item is emitted. flatMapIterable then emits the items in query order. With a null
     * database no query runs and the stream completes empty. A query error arrives as onError. T
     * is non-null because RxJava emits no nulls.
     */
    private fun <T : Any> rows(sql: String, args: Array<String>, read: (Cursor) -> T): Flowable<T> =
        Flowable.fromCallable {
            val result = ArrayList<T>()
            database?.rawQuery(sql, args)?.use { cursor ->
                while (cursor.moveToNext()) {
                    result.add(read(cursor))
                }
            }
            result
        }.flatMapIterable { it }
}
