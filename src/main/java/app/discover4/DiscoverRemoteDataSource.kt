/*
 * Contract for loading one discover screen by its id as a Result.
 */
package app.discover4

import app.discover.data.Result

interface DiscoverRemoteDataSource {
    suspend fun fetchScreen(screenId: String): Result
}
