/*
 * Runs COUNT queries on the encrypted user database for rows whose sync column equals 0.
 */
package app.util

import app.favorites.EncryptedDatabaseManager

/**
 * Counts of session favourites (the user database's EventFavorites rows) not yet synced, for the
 * debug report: with the event's own backend (synchronised) and with the external one
 * (synchronised_ext).
 */
object UnsyncedTransactionHelper {

    @JvmStatic
    fun unsyncedSessionCount(): Int = countUnsynced("synchronised")

    @JvmStatic
    fun unsyncedExternalSessionCount(): Int = countUnsynced("synchronised_ext")

    /**
     * The column name goes into the SQL text because placeholders bind only values. use closes the
     * cursor, and no row gives 0.
     */
    private fun countUnsynced(column: String): Int =
        EncryptedDatabaseManager.getInstance().database
            .rawQuery("SELECT COUNT(*) FROM EventFavorites WHERE $column = ?", arrayOf("0"))
            .use { cursor -> if (cursor.moveToFirst()) cursor.getInt(0) else 0 }
}
