/*
 * Turns one registration action into an Observable stream of action models that report its
 * progress and outcome. execute chooses a path from the action's state and registration status.
 * Some paths emit at once without any request. The others emit a Cancelled model first and then
 * the result of registering, saving or resolving conflicts through registrationUseCase. Failures
 * from those calls become Error, Conflicted or UnregisterRequested states through runAction and
 * the catch clauses of resolveConflicts, and all user-facing text comes from config.
 */
package app.registration3

import app.action.ActionExecutor
import io.reactivex.Observable
import app.registration2.RegistrationState
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.flow.flow
import registration.action.RegistrationActionModel
import registration2.ApiException
import registration2.ConflictException
import registration2.ConflictingRegistrations
import registration2.ConnectionException
import registration2.ProcessingException
import registration2.Registration
import registration2.RegistrationException
import registration2.RegistrationFailure
import registration2.RegistrationRejection
import registration2.RegistrationStatus
import registration2.SyncException
import registration3.RegistrationUseCase

open class RegistrationActionUseCase(
    private val config: RegistrationMessages,
    private val registrationUseCase: RegistrationUseCase,
) : ActionExecutor<RegistrationActionModel> {

    /**
     * The body is a cold flow wrapped by asObservable, so nothing runs and no request is made
     * until the Observable is subscribed.
     */
    override fun execute(
        action: RegistrationActionModel
    ): Observable<RegistrationActionModel> = flow {
        // States that are emitted as they are or only reset to pending, without a request
        val cancelled = when {
            // The checks run in this order, so the state checks win over status. For example, an
            // action in Error with status Mandatory is reset to Pending here and never gets the
            // mandatory message.
            action.state is RegistrationState.Idle -> action
            action.registration.status == RegistrationStatus.CannotRegister -> action
            action.state is RegistrationState.Error -> action.copy(state = RegistrationState.Pending)
            action.state is RegistrationState.Success -> action.copy(state = RegistrationState.Pending)
            else -> null
        }
        if (cancelled != null) {
            emit(cancelled)
        }
        else if (action.registration.status == RegistrationStatus.Mandatory) {
            // A Mandatory registration in any other state is reported as a success with the
            // mandatory message and is never sent to the use case.
            emit(action.copy(state = RegistrationState.Success(config.mandatoryMessage())))
        }
        else when (action.state) {
            is RegistrationState.ResolveConflict -> {
                (action.state.conflictingRegistrations.add + action.state.conflictingRegistrations.remove)
                    .forEach {
                        // Every registration in the add and remove lists gets a Cancelled model
                        // before the conflict request starts.
                        emit(RegistrationActionModel(it, RegistrationState.Cancelled))
                    }
                // Results are emitted in the order resolveConflicts returns them, after all the
                // Cancelled models.
                resolveConflicts(action, action.state.conflictingRegistrations)
                    .forEach {
                        emit(it)
                    }
            }
            is RegistrationState.UnregisterConfirmed -> {
                emit(action.copy(state = RegistrationState.Cancelled))
                // The Cancelled model comes first, then the single result of saving the
                // registration as NotRegistered.
                emit(updateUnregisterConfirmed(action))
            }
            else -> {
                // Every remaining state takes the plain register path, with a Cancelled model
                // emitted before the request.
                emit(action.copy(state = RegistrationState.Cancelled))
                emit(updateRegistration(action))
            }
        }
    }.asObservable()

    /**
     * Fans one failure out over all conflicting registrations. Only the entry equal to
     * action.registration keeps the action's other fields and carries e. Every other entry gets a
     * bare Throwable, and if the action's registration is in neither list, no model carries e.
     */
    protected open fun failConflicts(
        action: RegistrationActionModel,
        conflictingRegistrations: ConflictingRegistrations,
        e: Exception,
    ): List<RegistrationActionModel> = (conflictingRegistrations.add + conflictingRegistrations.remove)
        .map {
            if (action.registration == it) {
                action.copy(state = RegistrationState.Error(e))
            }
            else {
                RegistrationActionModel(
                    it,
                    RegistrationState.Error(Throwable())
                )
            }
        }

    /**
     * An unchanged registration counts as a failure with the mandatory label. Any change counts as
     * success with the register label, whatever the new status is.
     */
    protected open fun compareRegistrations(
        previousRegistration : Registration,
        newRegistration : Registration,
    ): RegistrationState {
        if (previousRegistration == newRegistration) {
            return RegistrationState.Error(
                RegistrationException(previousRegistration, config.mandatoryLabel())
            )
        }
        else {
            return RegistrationState.Success(config.registerLabel())
        }
    }

    /**
     * First checks that the registration changed, then picks a message by the new status. For
     * example, NotRegistered becoming Registered gives the add-success message. A status with no
     * branch, such as CannotRegister, or a null message, becomes an Error.
     */
    protected open fun buildChangeResult(
        previousRegistration : Registration,
        newRegistration : Registration,
    ): RegistrationState {
        if (previousRegistration == newRegistration) {
            return RegistrationState.Error(RegistrationException(
                previousRegistration,
                config.mandatoryLabel()
            ))
        }
        else {
            val message = when(newRegistration.status) {
                RegistrationStatus.WaitListAvailable -> config.addWaitlistMessage()
                RegistrationStatus.WaitListed -> config.addWaitlistedMessage()
                RegistrationStatus.Registered -> config.addSuccessMessage()
                RegistrationStatus.NotRegistered -> config.removeSuccessMessage()
                RegistrationStatus.Mandatory -> config.mandatoryMessage()
                else -> null
            }
            if (message != null) {
                return RegistrationState.Success(message)
            }
            else {
                return RegistrationState.Error(RegistrationException(
                    previousRegistration,
                    config.mandatoryLabel()
                ))
            }
        }
    }

    /**
     * A mapped error code takes priority. Otherwise the exception's own message is used, and if
     * that is null or empty, the mandatory label is used instead.
     */
    protected open fun mapRemoteException(
        remoteException : ApiException
    ): RegistrationState {
        val errorLabels = config.errorMessageMapping()
        val cause = if (errorLabels.containsKey(remoteException.errorCode)) {
            errorLabels[remoteException.errorCode]
        }
        else {
            if (remoteException.message.isNullOrEmpty()) {
                config.mandatoryLabel()
            }
            else {
                remoteException.message
            }
        }
        return RegistrationState.Error(
            RegistrationException(
                remoteException.registration,
                cause,
                remoteException
            )
        )
    }

    /**
     * Wraps a use-case call so that every Exception becomes a state on the original action instead
     * of failing the flow. Clauses are tried top to bottom, so any of the specific types listed
     * above RegistrationException or Exception is handled by its own clause.
     */
    protected open suspend fun runAction(
        action: RegistrationActionModel,
        block: suspend () -> RegistrationActionModel
    ): RegistrationActionModel {
        try {
            return block()
        }
        catch (e : ApiException) {
            return action.copy(state = mapRemoteException(e))
        }
        catch (e: RegistrationFailure) {
            return action.copy(state = RegistrationState.Error(e))
        }
        catch (e : ConnectionException) {
            return action.copy(state = RegistrationState.Error(e))
        }
        catch (e : ConflictException) {
            // A conflict is returned as a Conflicted state carrying the conflicting registrations.
            return action.copy(state = RegistrationState.Conflicted(e.conflictingRegistrations))
        }
        catch (e : SyncException) {
            return action.copy(state = RegistrationState.Error(e))
        }
        catch (e : ProcessingException) {
            return action.copy(state = RegistrationState.Error(e))
        }
        catch (e : RegistrationRejection) {
            // A rejection becomes a request to unregister the registration carried by the
            // exception, not the action's own one.
            return action.copy(state = RegistrationState.UnregisterRequested(e.registration))
        }
        catch (e : RegistrationException) {
            // An empty message is replaced by the mandatory label, and the original cause is kept.
            return action.copy(
                state = RegistrationState.Error(
                    if (e.message.isNullOrEmpty()) {
                        RegistrationException(
                            action.registration,
                            config.mandatoryLabel(),
                            e.cause
                        )
                    }
                    else e
                )
            )
        }
        catch (e : Exception) {
            return action.copy(
                state = RegistrationState.Error(
                    RegistrationException(
                        action.registration,
                        config.mandatoryLabel(),
                        e
                    )
                )
            )
        }
    }

    /**
     * Results with status NotRegistered are dropped, so removed registrations produce no result
     * model. Each kept result is compared with the action's registration, so any result that
     * differs from it is reported as a success.
     */
    open suspend fun resolveConflicts(
        action: RegistrationActionModel,
        conflictingRegistrations: ConflictingRegistrations,
    ): List<RegistrationActionModel> = try {
        registrationUseCase
            .resolveConflicts(conflictingRegistrations)
            .filter { it.status != RegistrationStatus.NotRegistered }
            .map {
                RegistrationActionModel(
                    it,
                    compareRegistrations(
                        action.registration,
                        it
                    )
                )
            }
    }
    catch (e : ApiException) {
        // ApiException is passed on as it is, without mapRemoteException, and is spread over every
        // conflicting registration.
        failConflicts(action, conflictingRegistrations, e)
    }
    catch (e : RegistrationFailure) {
        // RegistrationFailure and SyncException produce a single Error model for the action only,
        // not one per conflicting registration.
        listOf(action.copy(state = RegistrationState.Error(e)))
    }
    catch (e : SyncException) {
        listOf(action.copy(state = RegistrationState.Error(e)))
    }
    catch (e : ProcessingException) {
        failConflicts(action, conflictingRegistrations, e)
    }
    catch (e : RegistrationException) {
        failConflicts(
            action,
            conflictingRegistrations,
            if (e.message.isNullOrEmpty()) {
                RegistrationException(
                    action.registration,
                    config.mandatoryLabel(),
                    e.cause
                )
            }
            else e
        )
    }
    catch (e : Exception) {
        // Any other exception, ConnectionException included, is wrapped with the mandatory label
        // and spread over all conflicting registrations.
        failConflicts(
            action,
            conflictingRegistrations,
            RegistrationException(
                action.registration,
                config.mandatoryLabel(),
                e
            )
        )
    }

    protected open suspend fun updateRegistration(
        action: RegistrationActionModel
    ): RegistrationActionModel = runAction(action) {
        val registration = registrationUseCase.register(action.registration)
        // The returned registration is compared with the one before the request, so an unchanged
        // result is reported as an Error.
        val state = buildChangeResult(action.registration, registration)
        action.copy(
            registration = registration,
            state = state
        )
    }

    protected open suspend fun updateUnregisterConfirmed(
        action: RegistrationActionModel
    ): RegistrationActionModel = runAction(action) {
        // Saving a copy with status NotRegistered performs the unregister. If the saved
        // registration comes back NotRegistered, buildChangeResult gives the remove-success
        // message.
        val registration = registrationUseCase.save(
            action.registration.copy(status = RegistrationStatus.NotRegistered)
        )
        val state = buildChangeResult(action.registration, registration)
        action.copy(
            registration = registration,
            state = state
        )
    }
}
