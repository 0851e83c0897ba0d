/*
 * Exposes the repository's featured-phrase sessions for a key as an RxJava Observable, converting
 * the repository's result with toObservable.
 */
package app.schedule3

import io.reactivex.Observable
import messaging.repository.MessageRepositoryApi
import model.Session

class FeaturedPhraseSessions(
    private val repository: MessageRepositoryApi,
): RecordSource {

    override fun observeRecords(featuredPhraseKey: String): Observable<List<Session>> =
        repository.observeFeaturedPhraseSessions(featuredPhraseKey).toObservable()
}
