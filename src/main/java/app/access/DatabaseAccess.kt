package app.access

import app.database2.Database
import kotlinx.coroutines.flow.Flow

interface DatabaseAccess {

    /**
     * Emits the active database, possibly again as it changes; null while there is none.
     */
    fun observeCurrent(): Flow<Database?>

    /**
     * Null when no database is current.
     */
    val database: Database?

    /**
     * The code of the event whose database is stored on the device, or null when there is none.
     */
    fun cachedEventCode(): String? = database?.displayName

    fun clear(): Flow<Boolean>
}
