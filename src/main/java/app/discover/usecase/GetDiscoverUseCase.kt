/*
 * Suspending contract for loading a Discover by id, implemented by DefaultGetDiscoverUseCase.
 */
package app.discover.usecase

import app.discover.Discover

interface GetDiscoverUseCase {
    suspend fun getDiscoverData(id: String): Discover
}
