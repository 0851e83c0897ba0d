/*
 * Contract for anything that streams current sponsorship data to observers.
 */
package sponsorship3

import io.reactivex.Observable
import sponsorship5.SponsorshipData

interface SponsorshipRepository {
    fun observeSponsorship(): Observable<SponsorshipData>
}
