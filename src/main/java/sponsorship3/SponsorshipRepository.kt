package sponsorship3

import io.reactivex.Observable as r_2
import sponsorship5.SponsorshipData

/**
 * Source of sponsorship data that observers subscribe to.
 */
interface SponsorshipRepository {
    fun observeSponsorship(): r_2<SponsorshipData>
}
