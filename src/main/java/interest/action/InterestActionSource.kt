/*
 * Builds interest action models from the interests repository, either one at a time or as streams.
 * A single lookup yields Toggle when the interest is found and Error when it is missing. create
 * instead returns a Loading placeholder without touching the repository.
 */
package interest.action

import app.action.ActionFactory
import app.interests2.Interest
import app.interests2.InterestsRepository
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import interests2.InterestActionState
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit

open class InterestActionSource(
    private val interestRepo: InterestsRepository
) : ActionFactory<InterestActionModel> {

    @Throws(InterruptedException::class)
    override fun createSync(objectIdentifier: ObjectIdentifier): InterestActionModel = runBlocking {
        val interest = interestRepo.fetchInterest(objectIdentifier)
        if (interest == null) {
            // A missing interest still yields a model, built from the bare identifier, with an
            // error carrying no cause.
            InterestActionModel(Interest(objectIdentifier), InterestActionState.Error(null))
        } else {
            InterestActionModel(interest, InterestActionState.Toggle)
        }
    }

    override fun create(objectIdentifier: ObjectIdentifier): InterestActionModel =
        InterestActionModel(Interest(objectIdentifier), InterestActionState.Loading)

    override fun createObservable(): Observable<InterestActionModel> =
        interestRepo.interestsStream()
            .map { InterestActionModel(it, InterestActionState.Toggle) }

    override fun createAll(objectIdentifiers: List<ObjectIdentifier>): Observable<List<InterestActionModel>> {
        // Null updates are dropped first; with the buffering below, 2500 updates arriving inside
        // one 400 ms window come out as lists of 1000, 1000, then 500 when the window closes.
        val flow = interestRepo.observeInterests(objectIdentifiers)
        // Collect updates into batches (400 ms or 1000 items) and skip empty batches
        return flow.filterNotNull().map { InterestActionModel(it, InterestActionState.Toggle) }
            .asObservable()
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .filter { it.isNotEmpty() }
    }
}
