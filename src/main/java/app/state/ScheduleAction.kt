/*
 * Reducers that each turn the previous ScheduleViewState into the next one, chosen by which
 * subclass is dispatched. Loading, Idle, Error and Data build a fresh state and keep only what
 * they copy across, while Position, AddTakeOverAction, AuthStateChange and TakeOverActionConsumed
 * copy the previous state and change a few fields. Position data is kept in step through
 * PositionManager: refresh when new data arrives, update on a Position action. The route in
 * initializer survives Loading and Idle and is handed to refresh on Data, after which it is
 * cleared.
 */
package app.state

import app.action.Action
import app.schedule.model.ScheduleDataViewModel
import app.schedule2.PositionManager
import mvi.StateReducer
import java.io.Serializable
import schedule.AuthenticationState

sealed class ScheduleAction : StateReducer<ScheduleViewState>(), Serializable {

    /**
     * Equality by class alone makes any two Loading or any two Idle instances equal; the data
     * subclasses generate their own equals and hashCode from their properties instead.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }

    class Loading: ScheduleAction() {
        /**
         * Starts a clean state, so earlier data, positions, error and take-over state are dropped,
         * but the pending initializer route is carried so Data can still use it.
         */
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            return ScheduleViewState(
                loading = true,
                initializer = previousState.initializer
            )
        }
    }

    class Idle: ScheduleAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Same reset as Loading without the loading flag, still keeping the initializer.
            return ScheduleViewState(initializer = previousState.initializer)
        }
    }

    data class Error(private val reason: Throwable): ScheduleAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Only the error is set; the initializer is also lost here, since it defaults to null.
            return ScheduleViewState(
                error = reason
            )
        }
    }

    data class Data(
        val data: ScheduleDataViewModel,
        val positionUpdater: PositionManager,
        val authState: AuthenticationState
    ) : ScheduleAction() {

        /**
         * Positions are recomputed from both the old and the new data plus the old positions and
         * route; the route is then set to null, so it is applied once only.
         */
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            return ScheduleViewState(
                data = data,
                positionData = positionUpdater.refresh(
                    previousState.data,
                    data,
                    previousState.positionData,
                    previousState.initializer
                ),// this is also where positions are calculated, as PositionManager.refresh is called here.
                dataChanged = true,
                takeOverRenderState = previousState.takeOverRenderState.rerender(),
                authState = authState,
                initializer = null
            )
        }
    }

    data class Position(val positionUpdater: PositionManager): ScheduleAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Keeps data as is and marks it unchanged, so only the positions move.
            return previousState.copy(
                positionData = positionUpdater.update(
                    previousState.data,
                    previousState.positionData
                ),
                dataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.rerender()
            )
        }
    }

    data class AddTakeOverAction(val actionModel: Action) : ScheduleAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Keeps positionData but with updates set to null, and queues the action on the render
            // state.
            return previousState.copy(
                positionData = previousState.positionData?.copy(
                    updates = null
                ),
                dataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.addAction(actionModel)
            )
        }
    }

    data class AuthStateChange(val newAuthState: AuthenticationState) : ScheduleAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Only pages that already had an auth state get the new one; a page whose authState is
            // null keeps null, because let does not run on null.
            val newData = previousState.data?.copy(
                pages = previousState.data.pages.map {
                    it.copy(
                        authState = it.authState?.let { newAuthState }
                    )
                }
            )
            val newPositionData = previousState.positionData?.copy(updates = null)
            // dataChanged is true because the page models were replaced, even though the items are
            // the same.
            return previousState.copy(
                data = newData,
                positionData = newPositionData,
                dataChanged = true,
                takeOverRenderState = previousState.takeOverRenderState.rerender(),
                authState = newAuthState
            )
        }

    }

    data class TakeOverActionConsumed(val actionModel: Action) : ScheduleAction() {
        override fun reduce(previousState: ScheduleViewState): ScheduleViewState {
            // Moves the render state past the given action, again with position updates set to
            // null.
            return previousState.copy(
                positionData = previousState.positionData?.copy(
                    updates = null
                ),
                dataChanged = false,
                takeOverRenderState = previousState.takeOverRenderState.advance(actionModel)
            )
        }
    }
}
