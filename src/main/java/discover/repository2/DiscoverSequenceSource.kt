/*
 * Exposes one sequence lookup, keyed by four string codes, as an Observable stream of
 * ContactMeResult values.
 */
package discover.repository2

import app.contactme4.ContactMeResult
import io.reactivex.Observable

interface DiscoverSequenceSource {
    fun fetchSequence(
        tenantLabel: String,
        regionCode: String,
        programCode: String,
        itemCode: String
    ): Observable<ContactMeResult>
}
