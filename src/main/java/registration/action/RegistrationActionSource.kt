/*
 * Turns stored registrations into RegistrationActionModel values and bridges the repository's
 * coroutine Flow and RxJava Observable APIs. For bulk lookups, the repository flow runs through
 * private Flow and FlowCollector pairs that wrap each Registration in a Pending model. If that
 * flow fails, a second chain builds an error model for every requested identifier. Live updates
 * map repository emissions to Pending models. Single lookups either build an Idle placeholder
 * without I/O or block on a repository fetch.
 */
package registration.action

import app.action.ActionFactory
import app.registration2.RegistrationState
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.asObservable
import java.util.concurrent.TimeUnit
import registration.data.RegistrationRepository
import registration2.Registration
import registration2.RegistrationException

public open class RegistrationActionSource(
    protected val registrationRepository: RegistrationRepository,
) : ActionFactory<RegistrationActionModel> {
    /**
     * Identifiers are deduplicated with toSet before the repository query. The error fallback
     * walks the original list, so an identifier listed twice yields two error models.
     */
    public override fun createAll(objectIdentifiers: List<ObjectIdentifier>): Observable<List<RegistrationActionModel>> {
        val source: Flow<Registration> = registrationRepository.getRegistrationsFor(objectIdentifiers.toSet())
        // catch only sees failures from the repository flow, and it emits after any Pending models
        // that already went out, so one identifier can appear as both Pending and Error. The
        // Observable is then batched into lists that close at 1000 items or after 400 ms,
        // whichever comes first. For example, 2500 quick results give lists of 1000, 1000 and 500.
        // Windows with no items produce empty lists, which isNonEmpty drops.
        return ActionsFlow(source)
            .catch { cause -> emitAll(ActionErrorFlow(ActionLookupFlow(objectIdentifiers.asFlow()), cause)) }
            .asObservable()
            .buffer(400, TimeUnit.MILLISECONDS, 1000)
            .filter(this::isNonEmpty)
    }

    public override fun createObservable(): Observable<RegistrationActionModel> {
        // distinctUntilChanged compares the data class equality of registration and state, so
        // back-to-back identical registrations are emitted once.
        return registrationRepository.observeRegistrations()
            .map(this::toRegisteredAction)
            .distinctUntilChanged()
    }

    /**
     * Builds an Idle model from the bare identifier without touching the repository.
     */
    public override fun create(objectIdentifier: ObjectIdentifier): RegistrationActionModel {
        return RegistrationActionModel(
            registration = Registration(objectIdentifier),
            state = RegistrationState.Idle,
        )
    }

    @Throws(InterruptedException::class)
    public override fun createSync(objectIdentifier: ObjectIdentifier): RegistrationActionModel {
        // runBlocking holds the calling thread until the suspending fetch returns.
        return runBlocking {
            try {
                val registration: Registration? = registrationRepository.fetchRegistration(objectIdentifier)
                // A null fetch result falls through to the elvis below and becomes Error(null).
                // Only RegistrationException becomes an error model carrying the exception; any
                // other exception propagates to the caller.
                if (registration != null) {
                    RegistrationActionModel(registration, RegistrationState.Pending)
                } else null
            } catch (exception: RegistrationException) {
                RegistrationActionModel(Registration(objectIdentifier), RegistrationState.Error(exception))
            } ?: RegistrationActionModel(
                registration = Registration(objectIdentifier),
                state = RegistrationState.Error(null),
            )
        }
    }

    private fun isNonEmpty(list: List<RegistrationActionModel>): Boolean = list.isNotEmpty()

    private fun toRegisteredAction(registration: Registration): RegistrationActionModel {
        return RegistrationActionModel(
            registration = registration,
            state = RegistrationState.Pending,
        )
    }

    /**
     * Flow that maps from [Registration] to [RegistrationActionModel].
     *
     * @property upstream The flow to map.
     */
    private class ActionsFlow(
        private val upstream: Flow<Registration>,
    ) : Flow<RegistrationActionModel> {
        /**
         * Collection is lazy: nothing reaches the repository flow until a downstream collector
         * starts.
         */
        public override suspend fun collect(collector: FlowCollector<RegistrationActionModel>) {
            upstream.collect(ActionsFlowCollector(collector))
        }
    }

    /**
     * Collector that maps from [Registration] to [RegistrationActionModel].
     *
     * @property downstream The collector to write to.
     */
    private class ActionsFlowCollector(
        private val downstream: FlowCollector<RegistrationActionModel>,
    ) : FlowCollector<Registration> {
        /**
         * Emits one Pending model per upstream registration and keeps the upstream order.
         * Exceptions from upstream pass through to the catch in createAll.
         */
        public override suspend fun emit(value: Registration) {
            downstream.emit(RegistrationActionModel(value, RegistrationState.Pending))
        }
    }

    /**
     * Flow that maps [ObjectIdentifier] to [Registration].
     *
     * @property upstream The flow to map.
     */
    private class ActionLookupFlow(
        private val upstream: Flow<ObjectIdentifier>,
    ) : Flow<Registration> {
        public override suspend fun collect(collector: FlowCollector<Registration>) {
            upstream.collect(ActionLookupCollector(collector))
        }
    }

    /**
     * Collector that maps [ObjectIdentifier] to [Registration].
     *
     * @property downstream The collector to write to.
     */
    private class ActionLookupCollector(
        private val downstream: FlowCollector<Registration>,
    ) : FlowCollector<ObjectIdentifier> {
        /**
         * The fallback builds each Registration from the identifier alone, so error models hold no
         * stored registration data.
         */
        public override suspend fun emit(value: ObjectIdentifier) {
            return downstream.emit(Registration(value))
        }
    }

    /**
     * Flow that maps from [Registration] to [RegistrationActionModel], emitting an error for every value.
     *
     * @property upstream The flow to map.
     * @property cause The cause of the error.
     */
    private class ActionErrorFlow(
        private val upstream: Flow<Registration>,
        private val cause: Throwable,
    ) : Flow<RegistrationActionModel> {
        public override suspend fun collect(collector: FlowCollector<RegistrationActionModel>) {
            upstream.collect(ActionErrorCollector(collector, cause))
        }
    }

    /**
     * Collector that maps from [Registration] to [RegistrationActionModel] in an error state.
     *
     * @property downstream The collector to write to.
     * @property cause The cause of the error.
     */
    private class ActionErrorCollector(
        private val downstream: FlowCollector<RegistrationActionModel>,
        private val cause: Throwable,
    ) : FlowCollector<Registration> {
        /**
         * Every registration gets the same cause, namely the one failure caught in createAll.
         */
        public override suspend fun emit(value: Registration) {
            downstream.emit(RegistrationActionModel(value, RegistrationState.Error(cause)))
        }
    }
}
