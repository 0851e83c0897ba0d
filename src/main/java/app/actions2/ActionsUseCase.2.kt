package app.actions2

import app.action.Action
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Adapters that wrap Kotlin Flows and FlowCollectors around action requests; each wrapper forwards
 * values downstream in the order they arrive.
 */
class ActionsUseCase {

    class InvocationActionsFlow(
        private val flow: Flow<Action>,
        private val useCase: ActionsUseCase
    ) : Flow<ActionRequest.Invocation> {

        override suspend fun collect(collector: FlowCollector<ActionRequest.Invocation>) {
            flow.collect(InvocationActionsCollector(collector, useCase))
        }

        class InvocationActionsCollector(
            private val collector: FlowCollector<ActionRequest.Invocation>,
            private val useCase: ActionsUseCase
        ) : FlowCollector<Action> {
            /**
             * Each action is stamped when it reaches this collector, not when it was produced, so
             * two actions emitted back to back get increasing seq values only if nanoTime()
             * increases.
             */
            override suspend fun emit(value: Action) {
                collector.emit(ActionRequest.Invocation(
                    seq = useCase.nanoTime(),
                    action = value
                ))
            }
        }
    }

    class ReactiveActionsFlow(
        private val flow: Flow<Action>,
        private val useCase: ActionsUseCase
    ) : Flow<ActionRequest.Reactive> {

        override suspend fun collect(collector: FlowCollector<ActionRequest.Reactive>) {
            flow.collect(ReactiveActionsCollector(collector, useCase))
        }

        class ReactiveActionsCollector(
            private val collector: FlowCollector<ActionRequest.Reactive>,
            private val useCase: ActionsUseCase
        ) : FlowCollector<Action> {
            /**
             * The since value is taken at emission time, so a slow downstream collector delays
             * stamping of the next action.
             */
            override suspend fun emit(value: Action) {
                collector.emit(ActionRequest.Reactive(
                    since = useCase.nanoTime(),
                    action = value
                ))
            }
        }
    }

    class MapFilterFlow(
        private val flow: Flow<Map<ObjectIdentifier, Iterable<Action>>>
    ) : Flow<Map<ObjectIdentifier, Iterable<Action>>> {
        override suspend fun collect(collector: FlowCollector<Map<ObjectIdentifier, Iterable<Action>>>) {
            flow.collect(MapFilterCollector(collector))
        }
    }

    class MapFilterCollector(
        private val collector: FlowCollector<Map<ObjectIdentifier, Iterable<Action>>>
    ) : FlowCollector<Map<ObjectIdentifier, Iterable<Action>>> {
        /**
         * Empty maps are dropped so downstream never sees a no-op update; a map whose keys map to
         * empty iterables still passes.
         */
        override suspend fun emit(value: Map<ObjectIdentifier, Iterable<Action>>) {
            if (value.isNotEmpty()) collector.emit(value)
        }
    }

    class RemoveActionsFlow(
        private val flow: Flow<Set<ObjectIdentifier>>
    ) : Flow<Set<ObjectIdentifier>> {
        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            flow.collect(RemoveFilterCollector(collector))
        }
    }

    class RemoveFilterCollector(
        private val collector: FlowCollector<Set<ObjectIdentifier>>
    ) : FlowCollector<Set<ObjectIdentifier>> {
        /**
         * Empty removal sets are dropped so no ActionRequest.Removed is ever built for nothing.
         */
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            if (value.isNotEmpty()) collector.emit(value)
        }
    }

    class RemoveMapCollector(
        private val collector: FlowCollector<ActionRequest>
    ) : FlowCollector<Set<ObjectIdentifier>> {
        /**
         * The whole set becomes one Removed request; it is not split per identifier.
         */
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            collector.emit(
                ActionRequest.Removed(value)
            )
        }
    }

    class ListChannelCollector<T>(
        private val channel: SendChannel<List<T>>
    ) : FlowCollector<List<T>> {
        /**
         * send suspends while the channel is full, which back-pressures the upstream flow; it
         * throws if the channel is closed.
         */
        override suspend fun emit(value: List<T>) {
            channel.send(value)
        }
    }

    class ActionSendCollector(
        private val channel: SendChannel<ActionRequest>
    ) : FlowCollector<ActionRequest> {
        override suspend fun emit(value: ActionRequest) {
            channel.send(value)
        }
    }

    class ActionUpdateSendCollector(
        private val channel: SendChannel<ActionRequest>
    ) : FlowCollector<ActionRequest.Reactive> {
        override suspend fun emit(value: ActionRequest.Reactive) {
            channel.send(value)
        }
    }

    class ActionRemoveSendCollector(
        private val channel: SendChannel<ActionRequest>
    ) : FlowCollector<ActionRequest> {
        override suspend fun emit(value: ActionRequest) {
            channel.send(value)
        }
    }

    class ActionAddSendCollector(
        private val channel: SendChannel<ActionRequest>
    ) : FlowCollector<ActionRequest> {
        override suspend fun emit(value: ActionRequest) {
            channel.send(value)
        }
    }

    class ActionEventSendCollector(
        private val channel: SendChannel<ActionRequest>
    ) : FlowCollector<ActionRequest> {
        override suspend fun emit(value: ActionRequest) {
            channel.send(value)
        }
    }

    /**
     * Emits one empty map, so a MapFilterCollector downstream would discard it.
     */
    private suspend fun actionMapSuspend(
        collector: FlowCollector<Map<ObjectIdentifier, Iterable<Action>>>
    ) {
        collector.emit(
            mapOf(
            )
        )
    }

    /**
     * Builds a store whose tracked ids are exactly the map's current keys.
     */
    private val toStateFunction: Map<ObjectIdentifier, Iterable<Action>>.() -> ActionStore = {
        ActionStore(this, keys)
    }
    private suspend fun combineDiff(
        collector: FlowCollector<List<Action>>,
        map: Map<ObjectIdentifier, Iterable<Action>>,
        actionsState: ActionStore
    ) {
        collector.emit(
            actionsState.updateItems(map)
        )
    }

    /**
     * Later actions with the same id replace earlier ones, so for ids [a, b, a] the result keeps
     * the second a.
     */
    private fun diffBroadcast(actions: List<Action>) = actions.associateBy { it.id }

    // Splits the new ids into added, removed and kept relative to the previous state
    private fun diffState(
        previousState: ActionStore,
        map: Map<ObjectIdentifier, Iterable<Action>>
    ) = map.keys.let { after ->
        previousState.itemIds.let { before ->
            ActionStore(
                map = map,
                addIds = after - before,
                removeIds = before - after,
                updateIds = after intersect before
            )
        }
    }
}
