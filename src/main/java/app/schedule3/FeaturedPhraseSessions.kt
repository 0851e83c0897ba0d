package app.schedule3

import io.reactivex.Observable as Observable2
import messaging.repository.MessageRepositoryApi
import model.Session

/**
 * Observes featured sessions for a phrase key from the message repository.
 */
class FeaturedPhraseSessions(
    private val repository: MessageRepositoryApi,
): RecordSource {

    override fun observeRecords(featuredPhraseKey: String): Observable2<List<Session>> =
        repository.observeFeaturedPhrases(featuredPhraseKey).toObservable()
}
