package app.actions2

import app.action.Action
import com.pritelor.core.model.ObjectIdentifier
import java.util.ArrayDeque
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.reactive.asFlow

class ActionsUseCase(
    private val actionDefaultUseCase: ActionDefaultUseCase,
    private val actionTypes: Set<ActionType>,
    private val nanoTime: () -> Long = System::nanoTime
) {

    sealed class ActionRequest {
        data class Changed(val setUpdatedActions: Set<ObjectIdentifier>) : ActionRequest()
        data class Default(val setDefaultedActions: List<Action>) : ActionRequest()
    }

    data class ActionStore(
        val addedActionIds: Set<ObjectIdentifier>?,
        val updatedActionIds: Set<ObjectIdentifier>?
    )

    fun addActions(stores: Flow<ActionStore>): Flow<ActionRequest.Default> = stores
        .mapNotNull { it.addedActionIds }
        .filter { it.isNotEmpty() }
        .flatMapConcat { ids ->
            // Fetch the default actions of every added id
            val defaults = ids.asFlow().flatMapMerge { id ->
                actionDefaultUseCase.get(actionTypes, id)
                    .toFlowable()
                    .asFlow()
            }
            // Each id is expected to yield one list, so a window of ids.size gathers one added
            // batch into a single request; merge order means lists arrive in completion order, not
            // id order.
            defaults
                .windowedFlatten(ids.size)
                .map { ActionRequest.Default(it) }
        }

    fun updatedActions(stores: Flow<ActionStore>): Flow<ActionRequest.Changed> = stores
        .mapNotNull { it.updatedActionIds }
        .filter { it.isNotEmpty() }
        .map { ActionRequest.Changed(it) }

    /**
     * Collects [windowSize] lists at a time and emits them as one flattened list;
     * a last, incomplete window is emitted when the upstream completes.
     */
    private fun <T> Flow<List<T>>.windowedFlatten(windowSize: Int): Flow<List<T>> = flow {
        require(windowSize > 0) { "Window size must be greater than 0" }
        val window = ArrayDeque<List<T>>(windowSize)
        collect { items ->
            window.add(items)
            if (window.size == windowSize) {
                // Snapshot before clear so the emitted list does not share the reused deque.
                emit(window.toList().flatten())
                window.clear()
            }
        }
        // Emits what remains if fewer lists arrived than the window size.
        if (window.size > 0) {
            emit(window.toList().flatten())
            window.clear()
        }
    }
}
