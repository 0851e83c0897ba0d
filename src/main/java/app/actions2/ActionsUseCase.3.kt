package app.actions2

import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Wrapper flows that adapt ActionStore streams into removal requests, changed-id sets and running
 * reductions; each collector is created per collect call, so state is never shared.
 */
class ActionsUseCase {

    /** A [Flow] which passes each upstream [ActionStore] through a [RemoveMapCollector] */
    private class MappedFlow(
            private val upstream: Flow<ActionStore>,
    ) : Flow<ActionRequest.Removed> {
        override suspend fun collect(collector: FlowCollector<ActionRequest.Removed>) {
            upstream.collect(RemoveMapCollector(collector))
        }
    }

    /** A [Flow] which emits the id set of each upstream [ActionStore] that has one */
    private class ActionSetFlow(
            private val upstream: Flow<ActionStore>,
    ) : Flow<Set<ObjectIdentifier>> {
        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            upstream.collect(ActionSetCollector(collector))
        }
    }

    /**
     * Collector wrapper that forwards the id set of each store, skipping stores without one
     */
    private class ActionSetCollector(private val downstream: FlowCollector<Set<ObjectIdentifier>>) : FlowCollector<ActionStore> {
        override suspend fun emit(value: ActionStore) {
            // A store with null changedIds emits nothing, so downstream sees fewer values than
            // upstream.
            val set = value.changedIds ?: return
            downstream.emit(set)
        }
    }

    /**
     * Emits the running reduction of the upstream values, starting from [initial] of the first value
     */
    private class ScanReduceFlow<T, R>(
        private val upstream: Flow<T>,
        private val initial: (T) -> R,
        private val reducer: suspend (R, T) -> R,
    ) : Flow<R> {
        override suspend fun collect(collector: FlowCollector<R>) {
            upstream.collect(
                ScanReduceCollector(initial, reducer, collector)
            )
        }
    }

    /**
     * One instance per collection, so the accumulator restarts for every collector.
     */
    private class ScanReduceCollector<T, R>(
        private val initial: (T) -> R,
        private val reducer: suspend (R, T) -> R,
        private val downstream: FlowCollector<R>,
    ) : FlowCollector<T> {
        // Reduction so far; null until the first value arrives
        private var accumulator: R? = null

        override suspend fun emit(value: T) {
            // A reduction that yields null makes the next value restart from initial, since null
            // means no value yet.
            val next = when (val current = accumulator) {
                null -> initial(value)
                else -> reducer(current, value)
            }
            accumulator = next
            // Every step is emitted, including the first: upstream a, b gives initial(a), then
            // reducer(initial(a), b).
            downstream.emit(next)
        }
    }
}
