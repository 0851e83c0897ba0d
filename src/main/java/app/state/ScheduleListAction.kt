/*
 * Reducers that each turn the previous ScheduleListViewState into the next one. Loading, Reset,
 * Error and Data start a fresh state, so anything they do not set returns to its default. Position
 * and the two take-over actions copy the previous state, which keeps the loaded list while moving
 * the scroll position or the take-over render state.
 */
package app.state

import app.action.Action
import app.schedule.model.ScheduleItem
import mvi.StateReducer
import java.io.Serializable

sealed class ScheduleListAction : StateReducer<ScheduleListViewState>(), Serializable {

    class Loading: ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            // Starts a fresh state: list, position, error and take-over state are all dropped.
            return ScheduleListViewState(
                loading = true
            )
        }
    }

    class Reset: ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            // Gives a default state in which loading is false and the take-over state is back to
            // Idle.
            return ScheduleListViewState(
                loading = false
            )
        }
    }

    data class Error(private val reason: Throwable): ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            // Only the error survives; data and position are cleared.
            return ScheduleListViewState(
                error = reason
            )
        }
    }

    data class Data(val data: List<ScheduleItem>): ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            // Position returns to null for a new list, but the take-over state is kept and asked
            // to render again.
            return ScheduleListViewState(
                data = data,
                takeOverRenderState = previousState.takeOverRenderState.rerender()
            )
        }
    }

    data class AddTakeOverAction(val actionModel: Action) : ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            return previousState.copy(
                takeOverRenderState = previousState.takeOverRenderState.addAction(actionModel)
            )
        }
    }

    data class TakeOverActionConsumed(val actionModel: Action) : ScheduleListAction() {
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            return previousState.copy(
                takeOverRenderState = previousState.takeOverRenderState.advance(actionModel)
            )
        }
    }

    data class Position(
       val position: Int?
    ) : ScheduleListAction() {
        /**
         * Also clears loading, and a null position is stored as null.
         */
        override fun reduce(previousState: ScheduleListViewState): ScheduleListViewState {
            return previousState.copy(
                loading = false,
                position = position,
                takeOverRenderState = previousState.takeOverRenderState.rerender()
            )
        }
    }
}
