/*
 * Turns an interest action into a stream of follow-up actions, building them in a coroutine flow
 * and exposing that flow as an RxJava Observable for the ActionExecutor contract.
 */
package app.interests

import app.action.ActionExecutor
import app.interests2.InterestStatus
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import interest.action.InterestActionModel
import interests2.InterestActionState
import interests.usecase.InterestsUseCase
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow

internal open class InterestActionUseCase(private val interestUseCase: InterestsUseCase) :
    ActionExecutor<InterestActionModel> {
    override fun execute(action: InterestActionModel): Observable<InterestActionModel> {
        return flow {
            // Branches are checked in order, so a Loading or Success state wins even when the
            // interest is Locked, and Success is reset to Empty.
            when {
                action.state == InterestActionState.Loading -> emit(action)
                action.state == InterestActionState.Success -> emit(
                    action.copy(
                        state = InterestActionState.Empty
                    )
                )

                action.interest.status == InterestStatus.Locked -> {
                    emit(action)
                }

                else -> {
                    // Idle is emitted first, then one action for each interest value the use case
                    // emits; a thrown error becomes a single Error action and ends the stream.
                    emit(action.copy(state = InterestActionState.Idle))
                    interestUseCase(action.interest).catch { e: Throwable ->
                        // Errors are reported on the outer action flow, not on the interest flow
                        this@flow.emit(action.copy(state = InterestActionState.Error(e)))
                    }.collect {
                        emit(action.copy(interest = it))
                    }
                }
            }
        }.asObservable()
    }
}
