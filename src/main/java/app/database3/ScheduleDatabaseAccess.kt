/*
 * Exposes the current schedule database through DatabaseAccess by delegating every member to
 * DatabaseManager. clear wraps removeAll in a cold flow, so nothing is removed until a collector
 * subscribes, and it emits removeAll's result once.
 */
package app.database3

import app.access.DatabaseAccess
import app.database2.Database
import app.database2.DatabaseManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ScheduleDatabaseAccess(
    private val databaseManager: DatabaseManager,
) : DatabaseAccess {

    override fun observeCurrent(): Flow<Database?> {
        return databaseManager.currentDatabaseFlow
    }

    override val database: Database?
        get() = databaseManager.getCurrentDatabase()

    override fun clear(): Flow<Boolean> = flow {
        emit(databaseManager.removeAll())
    }
}
