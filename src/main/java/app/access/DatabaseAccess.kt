package app.access

import app.database2.Database
import kotlinx.coroutines.flow.Flow

interface DatabaseAccess {

    /**
     * Emits the active database, possibly again as it changes.
     */
    val current: Flow<Database>

    /**
     * Null when no database is current.
     */
    val currentDatabase: Database?

    fun clear(): Flow<Boolean>
}
