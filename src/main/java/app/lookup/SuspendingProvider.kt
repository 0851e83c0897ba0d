/*
 * Declares a generic suspending loader and a nullable sponsorship-data alias.
 */
package app.lookup

import sponsorship5.SponsorshipData

interface SuspendingProvider<T> {
    suspend fun load(): T
}

typealias RemoteSponsorshipSource = SuspendingProvider<SponsorshipData?>
