/*
 * Contract for the local discover cache: reading and saving screens by sequence id, reading all,
 * and per-sequence expiry timestamps.
 */
package discover.local

import app.discover.data.Result
import discover2.DiscoverScreenDTO

interface DiscoverLocalDataSource {
    suspend fun getSequence(sequenceId : String): Result
    fun updateTimestamp(sequenceId : String)
    suspend fun clearExpired()
    fun isExpired(sequenceId : String) : Boolean
    suspend fun saveSequence(screen: DiscoverScreenDTO?, sequenceId : String)
    suspend fun getAll(): Result
}
