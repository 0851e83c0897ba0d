package app.lookup

import sponsorship5.SponsorshipData

/**
 * Loads sponsorship data from a suspending call.
 */
interface SuspendingProvider {
    suspend fun load(): SponsorshipData
}
