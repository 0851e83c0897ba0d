/*
 * Adapts the database manager to the access interface: the current database is read directly or
 * observed as a stream, and clear runs removeAll only once its flow is collected, emitting that
 * one result.
 */
package app.attendee2

import app.access.DatabaseAccess
import app.database2.Database
import app.database2.DatabaseManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AttendeeDatabaseAccessUseCase(
    private val databaseManager: DatabaseManager
): DatabaseAccess{
    override fun observeCurrent(): Flow<Database?> {
        return databaseManager.currentDatabaseFlow
    }

    override val database: Database?
        get() = databaseManager.getCurrentDatabase()

    override fun clear(): Flow<Boolean> = flow {
        emit(databaseManager.removeAll())
    }
}
