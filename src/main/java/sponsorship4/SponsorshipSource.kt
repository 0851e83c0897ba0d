/*
 * Suspending read and write of a single SponsorshipData record.
 */
package sponsorship4

import sponsorship5.SponsorshipData

interface SponsorshipSource {

    suspend fun getSponsorship(): SponsorshipData

    suspend fun saveSponsorship(sponsorship: SponsorshipData)
}
