/*
 * Decorates each list of items from upstream with per-item actions. Each new list is compared with
 * the one before it to find added, removed and kept ids. Those changes, actions pushed through
 * onNext and updates from a reactive source all become ActionRequest values, and one actor takes
 * them in arrival order. The actor resolves each request against an ActionState and sends maps
 * from id to that id's current actions into a channel. The result combines the latest such map
 * with the latest ActionStore, whose updateItems rewrites Actionable items. Times from nanoTime
 * decide which of two competing actions for the same id and type wins.
 */
package app.actions2

import app.action.Action
import app.action.ActionType
import app.actionable.Actionable
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.ArrayDeque
import java.util.LinkedList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEmpty
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.rxObservable

/**
 * Acts both as an Rx transformer over item lists and as an Observer whose Action events become
 * invocations. Being Disposable lets the owner release the subscriptions handed to onSubscribe.
 */
@OptIn(ExperimentalCoroutinesApi::class, FlowPreview::class, ObsoleteCoroutinesApi::class)
open class ActionsUseCase<T : Identifiable>(
    actionTypes: Set<ActionType>,
    actionDefaultUseCase: ActionLoader,
    actionLoadUseCase: BatchActionLoader,
    actionReactiveUseCase: ActionUpdates,
    dispatcher: CoroutineDispatcher = Dispatchers.Default,
    nanoTime: () -> Long = { System.nanoTime() }
) : ObservableTransformer<List<T>, List<T>>,
    Observer<Action>,
    Disposable {

    // Types requested from every loader. When the set is empty, apply does nothing else, and
    // ActionState gives each new id one null slot per type.
    protected val actionTypes: Set<ActionType>
    protected val actionDefaultUseCase: ActionLoader
    // Loads actions for many ids in one call; the per-id loads go through actionDefaultUseCase
    // instead.
    protected val actionLoadUseCase: BatchActionLoader
    protected val actionReactiveUseCase: ActionUpdates
    // Context for the rxObservable producer in apply; every coroutine launched in the extension
    // apply inherits it.
    protected val dispatcher: CoroutineDispatcher
    // Clock for Invocation, Reactive and Base stamps. Only the relative order of its values
    // matters, since ActionState compares them with each other and never with wall time.
    protected val nanoTime: () -> Long
    // Receives actions from onNext and is drained by invocationFlow. It is a var because apply
    // closes it when a subscription's flow ends, and the next subscription swaps in a fresh one
    // before invocationFlow reads the property.
    protected var actionChannel: Channel<Action>
    // Holds the subscriptions passed to onSubscribe, so dispose and isDisposed act on all of them
    // together.
    private val disposables: CompositeDisposable

    init {
        this.actionTypes = actionTypes
        this.actionDefaultUseCase = actionDefaultUseCase
        this.actionLoadUseCase = actionLoadUseCase
        this.actionReactiveUseCase = actionReactiveUseCase
        this.dispatcher = dispatcher
        this.nanoTime = nanoTime
        // With unlimited capacity, trySend in onNext is refused only once the channel is closed.
        this.actionChannel = Channel(Channel.UNLIMITED)
        this.disposables = CompositeDisposable()
    }

    override fun apply(upstream: Observable<List<T>>): ObservableSource<List<T>> {
        return if (actionTypes.isNotEmpty()) {
            // The producer scope is also the CoroutineScope for the extension apply, so the shared
            // diff and every launched forwarder are cancelled when the Rx subscriber disposes.
            rxObservable(dispatcher + CoroutineName("ActionsUseCase")) {
                // A subscription that already finished left the channel closed. Replacing it here,
                // before invocationFlow reads the property, lets a later subscription receive
                // invocations again.
                if (actionChannel.isClosedForSend) {
                    actionChannel = Channel(Channel.UNLIMITED)
                }
                // LATEST keeps only the newest list while the coroutine side is busy. Each
                // combined list is forwarded to the Rx subscriber with send.
                apply(
                    upstream
                        .toFlowable(BackpressureStrategy.LATEST)
                        .asFlow()
                ).collect { send(it) }
                // Runs after the collected flow completes. From then on onNext drops actions until
                // the next apply call replaces the channel.
                actionChannel.close()
            }
        } else {
            // Without action types nothing is loaded or merged, so items come back exactly as
            // received.
            upstream
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    override fun onNext(t: Action) {
        // Actions that arrive while the channel is closed are dropped rather than queued.
        if (!actionChannel.isClosedForSend) {
            actionChannel.trySend(t)
        }
    }

    // Errors and completion of the action source leave the channel open and the result flow
    // running.
    override fun onError(e: Throwable) { }

    override fun onComplete() { }

    // Disposes only the subscriptions from onSubscribe; it neither closes actionChannel nor
    // cancels a subscription created by apply.
    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed()
    }

    // Builds the pipeline in the caller's scope. The shared diff feeds three request sources,
    // invocations and reactive updates add two more, and one actor serializes them all. For lists
    // [a,b] then [b,c], the second store has removedIds {a}, changedIds {b} and addedIds {c}. The
    // first store marks all its ids as added and leaves the other two sets null.
    protected open fun CoroutineScope.apply(upstream: Flow<List<T>>): Flow<List<T>> {
        // An upstream that completes empty still yields one empty store, so the result emits an
        // empty list. Lazily sharing makes every branch see the same diff instance; the replay of
        // one gives a branch that subscribes after the first store was emitted that store too.
        val diff = upstream
            .onEmpty { emit(emptyList()) }
            .distinctUntilChanged()
            .scanWith(
                initial = { items ->
                    ActionStore(
                        items = items.associateByTo(LinkedHashMap<ObjectIdentifier, T>()) { it.id },
                        addedIds = items.mapTo(LinkedHashSet()) { it.id }
                    )
                },
                operation = { previous, items ->
                    val current = items.associateByTo(LinkedHashMap<ObjectIdentifier, T>()) { it.id }
                    val previousIds = previous.itemIds
                    ActionStore(
                        items = current,
                        removedIds = previousIds - current.keys,
                        changedIds = current.keys intersect previousIds,
                        addedIds = current.keys - previousIds
                    )
                }
            )
            .shareIn(this, SharingStarted.Lazily, 1)

        // Each map holds, per id, the current action values. BUFFERED capacity makes the actor
        // suspend on send while the result collector falls behind.
        val actionUpdates = Channel<Map<ObjectIdentifier, Iterable<Action?>>>(Channel.BUFFERED)

        // Only this actor touches ActionState, so its maps need no locking. Unlimited capacity
        // lets the five forwarders send without waiting for it.
        val actionActor = actor<ActionRequest>(
            capacity = Channel.UNLIMITED
        ) {
            // Each apply call starts from an empty state, which lives only as long as this
            // pipeline.
            val actionState = ActionState(actionTypes)

            // Invocations are published right away; every request is passed on for the batch.
            suspend fun handle(request: ActionRequest): ActionRequest? {
                // An Invocation is resolved and sent at once, ahead of its round. It is still
                // returned so the merge resolves it again, which only rewrites the same action and
                // time.
                if (request is ActionRequest.Invocation) {
                    val updates = actionState.resolveUpdates(request) ?: return null
                    actionUpdates.send(updates)
                }
                return request
            }

            // The first request of each round goes straight to the queue without handle, so an
            // Invocation that starts a round is published only with the merged update.
            for (request in channel) {
                val queue = LinkedList<ActionRequest>()
                queue.add(request)
                // tryReceive never suspends, and a failed receive ends the drain.
                while (!channel.isEmpty) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    handle(next)?.let { queue.add(it) }
                }
                // Merge everything queued so far into a single update.
                val updates = LinkedHashMap<ObjectIdentifier, Iterable<Action?>>()
                // Each pass also pulls at most one newly arrived request, so the queue empties
                // only when the channel does too. Since updates is keyed by id, a later request
                // for the same id replaces the earlier entry. For example, a Default and then a
                // Reactive for id a leave one entry for a, and that entry shows both actions.
                while (queue.peek() != null) {
                    channel.tryReceive().getOrNull()?.let { handle(it) }?.let { queue.add(it) }
                    queue.poll()?.let { actionState.resolveUpdates(it) }?.let { updates.putAll(it) }
                }
                // Can be empty, for example when a round held only Removed requests; the filter on
                // the result drops such maps.
                actionUpdates.send(updates)
            }
        }

        // Each request source gets its own coroutine, so a slow source cannot hold back the
        // others; all five send into the actor.
        launch {
            invocationFlow()
                .collect {
                    actionActor.send(it)
                }
        }

        launch {
            reactiveFlow()
                .collect {
                    actionActor.send(it)
                }
        }

        launch {
            addActions(diff)
                .collect {
                    actionActor.send(it)
                }
        }

        launch {
            removedFlow(diff)
                .collect {
                    actionActor.send(it)
                }
        }

        launch {
            changedFlow(diff)
                .collect {
                    actionActor.send(it)
                }
        }

        // The empty map from onStart lets combine emit as soon as the first store arrives, so new
        // lists come through before any action is resolved. distinctUntilChanged drops a list
        // equal to the one just emitted.
        return actionUpdates.consumeAsFlow()
            .filter { it.isNotEmpty() }
            .onStart { emit(emptyMap()) }
            .combine(diff) { actions, store -> store.updateItems(actions) }
            .distinctUntilChanged()
    }

    // Starts both kinds of load concurrently for each non-empty set of added ids, and flatMapMerge
    // lets loads for a newer set overlap those of an older one. batchFlow groups the per-id
    // default lists into Default requests of at least 100 actions, except the last.
    protected open fun addActions(diff: SharedFlow<ActionStore<T>>): Flow<ActionRequest> {
        return diff
            .mapNotNull { it.addedIds }
            .filter { it.isNotEmpty() }
            .flatMapMerge { ids ->
                val defaults = ids.asFlow()
                    .flatMapMerge { id ->
                        actionDefaultUseCase
                            .loadActions(actionTypes, id)
                            .toFlowable()
                            .asFlow()
                    }
                    .batchFlow(size = 100)
                    .map { ActionRequest.Default(it) }
                // One batched load for all new ids runs beside the per-id defaults. Its time is
                // taken when the batch load starts, so an invocation made while it runs wins.
                val loadTime = nanoTime()
                // Every list this load emits becomes one Base with the same stamp, so all its
                // actions compete with invocations and reactive updates under that single time.
                val base = actionLoadUseCase
                    .loadActionsBatch(actionTypes, ids.toList())
                    .map { ActionRequest.Base(loadTime, it) }
                    .toFlowable(BackpressureStrategy.BUFFER)
                    .asFlow()
                // The two loads interleave, but the outcome does not depend on which arrives
                // first. Default only fills empty slots and sets no time, so a Base action ends up
                // in place of the default for the same id and type unless a newer time was
                // recorded.
                flowOf(defaults, base).flattenMerge()
            }
    }

    // consumeAsFlow lets only one collector drain the channel. The stamp is taken when an action
    // is read here, not when onNext received it.
    protected open fun invocationFlow(): Flow<ActionRequest> {
        return actionChannel
            .consumeAsFlow()
            .map { ActionRequest.Invocation(nanoTime(), it) }
    }

    // BUFFER keeps every reactive update, and each one is stamped when it reaches this map.
    protected open fun reactiveFlow(): Flow<ActionRequest.Reactive> {
        return actionReactiveUseCase
            .observeUpdates(actionTypes)
            .toFlowable(BackpressureStrategy.BUFFER)
            .asFlow()
            .map { ActionRequest.Reactive(nanoTime(), it) }
    }

    // The first store's null set is skipped by mapNotNull, and empty sets are filtered out, so a
    // list with no removed ids sends no request.
    protected open fun removedFlow(diff: SharedFlow<ActionStore<T>>): Flow<ActionRequest> {
        return diff
            .mapNotNull { it.removedIds }
            .filter { it.isNotEmpty() }
            .map { ActionRequest.Removed(it) }
    }

    // Kept ids make the actor republish their current actions, so the new instances of those items
    // in the latest store get them applied again.
    protected open fun changedFlow(diff: SharedFlow<ActionStore<T>>): Flow<ActionRequest> {
        return diff
            .mapNotNull { it.changedIds }
            .filter { it.isNotEmpty() }
            .map { ActionRequest.Changed(it) }
    }

    // Like scan, but the first value builds the accumulator instead of a fixed initial value.
    private fun <T, R> Flow<T>.scanWith(
        initial: (T) -> R,
        operation: suspend (R, T) -> R
    ): Flow<R> {
        return flow {
            // A flag, not a null check, marks the first value, so an accumulator that is null
            // still goes to operation on the next value.
            var hasAccumulator = false
            var accumulator: R? = null
            collect { value ->
                @Suppress("UNCHECKED_CAST")
                val next = if (hasAccumulator) operation(accumulator as R, value) else initial(value)
                accumulator = next
                hasAccumulator = true
                emit(next)
            }
        }
    }

    // Collects incoming lists until at least size elements are held, then emits them as one list,
    // so a batch can exceed size. Lists of 60, 60 and 30 with size 100 give 120 after the second
    // list and 30 at completion.
    private fun <T> Flow<List<T>>.batchFlow(size: Int): Flow<List<T>> {
        return flow {
            val batch = ArrayList<T>()
            collect { items ->
                batch.addAll(items)
                if (batch.size >= size) {
                    // toList copies the buffer before clear, so the emitted list does not change
                    // when the buffer is reused.
                    emit(batch.toList())
                    batch.clear()
                }
            }
            if (batch.isNotEmpty()) {
                emit(batch.toList())
            }
        }
    }

    // Per-pipeline memory of each id's actions by type and of the latest accepted time per id and
    // type. The actor is its only user.
    protected class ActionState(actionTypes: Set<ActionType>) {

        private val actionTypes: Set<ActionType>

        /**
         * Each inner map starts with one null slot per action type. Its values are handed out as
         * live views, so later changes show through maps sent earlier.
         */
        private val actionsById: MutableMap<ObjectIdentifier, MutableMap<ActionType, Action?>>

        /**
         * Time of the newest Base, Reactive or Invocation applied per id and type; Default
         * requests neither read nor write it.
         */
        private val lastTimes: MutableMap<Pair<ObjectIdentifier, ActionType>, Long>

        private val defaultActions: Map<ActionType, Action?>

        init {
            this.actionTypes = actionTypes
            this.actionsById = mutableMapOf()
            this.lastTimes = mutableMapOf()
            this.defaultActions = actionTypes.associateWith { null }
        }

        /**
         * Returns the ids whose actions changed, each with the values of its by-type map, and
         * returns null only for Removed. Invocation always applies, while Base and Reactive apply
         * only when not older than the recorded time. With an invocation at 150 recorded, a Base
         * stamped 100 is dropped, but one stamped 150 still applies because equal times pass.
         */
        fun resolveUpdates(actionRequest: ActionRequest) : Map<ObjectIdentifier, Iterable<Action?>>? {
            val actions = mutableListOf<Action?>()
            val updates = mutableMapOf<ObjectIdentifier, Iterable<Action?>>()
            when (actionRequest) {
                is ActionRequest.Changed -> {
                    for (id in actionRequest.ids) {
                        // Creates the entry if it is missing, so even an id without actions is
                        // published with its null slots.
                        val actionsByType = actionsById.getOrPut(
                            key = id
                        ) {
                            defaultActions.toMutableMap()
                        }
                        updates[id] = actionsByType.values
                    }
                }
                is ActionRequest.Default -> {
                    actionRequest.actionModels.forEach { actionItem ->
                        val item = actionsById[actionItem.model]?.get(actionItem.type)
                        // A slot that is missing or still null takes the default, while an action
                        // already set from any source keeps priority.
                        if (item == null) {
                            actions.add(actionItem)
                        }
                    }
                }
                is ActionRequest.Base -> {
                    actionRequest.actionModels.forEach { actionItem ->
                        val updateKey = actionItem.model to actionItem.type
                        // Long.MIN_VALUE as the missing time means the first action for a key
                        // always passes.
                        val lastTime = lastTimes[updateKey] ?: Long.MIN_VALUE
                        if (lastTime <= actionRequest.time) {
                            actions.add(actionItem)
                            lastTimes.put(updateKey, actionRequest.time)
                        }
                    }
                }
                is ActionRequest.Reactive -> {
                    val actionItem = actionRequest.actionModel
                    val updateKey = actionItem.model to actionItem.type
                    val lastTime = lastTimes[updateKey] ?: Long.MIN_VALUE
                    if (lastTime <= actionRequest.time) {
                        lastTimes.put(updateKey, actionRequest.time)
                        actions.add(actionItem)
                    }
                }
                is ActionRequest.Invocation -> {
                    val actionItem = actionRequest.actionModel
                    // Applied without a time check; its time then blocks older Base and Reactive
                    // results for the same key.
                    actions.add(actionItem)
                    val updateKey = actionItem.model to actionItem.type
                    lastTimes.put(updateKey, actionRequest.time)
                }
                is ActionRequest.Removed -> {
                    // Default results that arrive later for these ids still apply and create a
                    // fresh entry.
                    actionRequest.ids.forEach { actionsById.remove(it) }
                    // The keys are copied before removing so the map is not changed while its keys
                    // are iterated. Only the removed ids lose their times.
                    val lastTimesRemove = lastTimes.keys.filter { it.first in actionRequest.ids }
                    lastTimesRemove.forEach { lastTimes.remove(it) }
                    return null
                }
            }
            // Null entries are skipped. Every accepted action is written into its id's map under
            // its own type, and that id is reported.
            for (action in actions) {
                if (action == null) {
                    continue
                }
                val id = action.model
                val actionsByType = actionsById.getOrPut(id) {
                    defaultActions.toMutableMap()
                }
                actionsByType[action.type] = action

                // Stores the live values view, not a copy.
                updates[id] = actionsByType.values
            }

            return updates
        }

        /**
         * Equality, hash and text use only actionTypes, so two states holding different actions
         * compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {

                return true
            }
            if (other !is ActionState) {
                return false
            }
            if (actionTypes != other.actionTypes) {
                return false
            }

            return true
        }

        override fun hashCode(): Int {

            return actionTypes.hashCode()
        }

        override fun toString(): String {

            return "ActionState(actionTypes=$actionTypes)"
        }
    }

    // Base, Reactive and Invocation carry nanoTime stamps that ActionState compares. Default has
    // none and only fills empty slots, while Changed and Removed carry id sets from the store
    // diff.
    sealed class ActionRequest {

        data class Default(val actionModels: List<Action>) : ActionRequest()

        data class Base(val time: Long, val actionModels: List<Action>) : ActionRequest()

        data class Reactive(val time: Long, val actionModel: Action) : ActionRequest()

        data class Invocation(val time: Long, val actionModel: Action) : ActionRequest()

        data class Changed(val ids: Set<ObjectIdentifier>) : ActionRequest()

        data class Removed(val ids: Set<ObjectIdentifier>) : ActionRequest()
    }

    // One snapshot of the upstream list, keyed by id in list order, with the id sets that differ
    // from the previous snapshot. Null sets mark the first store.
    class ActionStore<T>(
        private val items: MutableMap<ObjectIdentifier, T> = LinkedHashMap(),
        val removedIds: Set<ObjectIdentifier>? = null,
        val changedIds: Set<ObjectIdentifier>? = null,
        val addedIds: Set<ObjectIdentifier>? = null
    ) {

        /**
         * A copy taken while holding the items monitor, so later changes to items do not show in
         * it.
         */
        val itemIds: Set<ObjectIdentifier>
            get() = synchronized(items) { items.keys.toSet() }

        /**
         * Changes this store in place. Each key found in items whose value is Actionable is
         * replaced by withActions of its non-null actions keyed by type, unless withActions
         * returns null. Keys not in the store are skipped, and all items are returned in the map's
         * order.
         */
        fun updateItems(actions: Map<ObjectIdentifier, Iterable<Action?>?>) : List<T> {
            actions.forEach { (key, actionValues) ->
                val item = items[key]
                if (item is Actionable) {
                    val actionMap = actionValues?.filterNotNull()?.associateBy { it.type }
                    val updated = item.withActions(actionMap)
                    if (updated != null) {
                        @Suppress("UNCHECKED_CAST")
                        items[key] = updated as T
                    }
                }
            }
            return items.values.toList()
        }
    }


    // Unlike the protected addActions, this handles one added set at a time and emits only
    // defaults. A SharedFlow argument picks the protected overload, since that parameter type is
    // more specific.
    fun addActions(stores: Flow<ActionStore<T>>): Flow<ActionRequest.Default> = stores
        .mapNotNull { it.addedIds }
        .filter { it.isNotEmpty() }
        .flatMapConcat { ids ->
            // Fetch the default actions of every added id
            val defaults = ids.asFlow().flatMapMerge { id ->
                actionDefaultUseCase.loadActions(actionTypes, id)
                    .toFlowable()
                    .asFlow()
            }
            // With one list per id, a window of ids.size lists joins all of a set's defaults into
            // a single Default; ids {a,b,c} give one Default after the third list. If a load emits
            // nothing, the shorter window is emitted when the loads complete.
            defaults
                .windowedFlatten(ids.size)
                .map { ActionRequest.Default(it) }
        }

    // Same mapping as changedFlow, but accepts any Flow of stores.
    fun updatedActions(stores: Flow<ActionStore<T>>): Flow<ActionRequest.Changed> = stores
        .mapNotNull { it.changedIds }
        .filter { it.isNotEmpty() }
        .map { ActionRequest.Changed(it) }

    /**
     * Collects [windowSize] lists at a time and emits them as one flattened list;
     * a last, incomplete window is emitted when the upstream completes.
     */
    private fun <T> Flow<List<T>>.windowedFlatten(windowSize: Int): Flow<List<T>> = flow {
        // Sets passed by addActions were filtered to be non-empty, so its calls satisfy this
        // check.
        require(windowSize > 0) { "Window size must be greater than 0" }
        val window = ArrayDeque<List<T>>(windowSize)
        collect { items ->
            window.add(items)
            if (window.size == windowSize) {
                // flatten builds a new list, so clearing the window afterwards does not affect
                // what was emitted.
                emit(window.toList().flatten())
                window.clear()
            }
        }
        if (window.size > 0) {
            emit(window.toList().flatten())
            window.clear()
        }
    }


    // Turns each action from the wrapped flow into an Invocation, stamped with the use case's
    // clock at the moment it is emitted.
    class InvocationActionsFlow(
        private val flow: Flow<Action>,
        private val useCase: ActionsUseCase<*>
    ) : Flow<ActionRequest.Invocation> {

        override suspend fun collect(collector: FlowCollector<ActionRequest.Invocation>) {
            flow.collect(InvocationActionsCollector(collector, useCase))
        }

        class InvocationActionsCollector(
            private val collector: FlowCollector<ActionRequest.Invocation>,
            private val useCase: ActionsUseCase<*>
        ) : FlowCollector<Action> {
            override suspend fun emit(value: Action) {
                collector.emit(ActionRequest.Invocation(
                    time = useCase.nanoTime(),
                    actionModel = value
                ))
            }
        }
    }

    // Works like InvocationActionsFlow but produces Reactive requests.
    class ReactiveActionsFlow(
        private val flow: Flow<Action>,
        private val useCase: ActionsUseCase<*>
    ) : Flow<ActionRequest.Reactive> {

        override suspend fun collect(collector: FlowCollector<ActionRequest.Reactive>) {
            flow.collect(ReactiveActionsCollector(collector, useCase))
        }

        class ReactiveActionsCollector(
            private val collector: FlowCollector<ActionRequest.Reactive>,
            private val useCase: ActionsUseCase<*>
        ) : FlowCollector<Action> {
            override suspend fun emit(value: Action) {
                collector.emit(ActionRequest.Reactive(
                    time = useCase.nanoTime(),
                    actionModel = value
                ))
            }
        }
    }

    // Passes on only non-empty maps.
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
        override suspend fun emit(value: Map<ObjectIdentifier, Iterable<Action>>) {
            if (value.isNotEmpty()) collector.emit(value)
        }
    }

    // Passes on only non-empty id sets.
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
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            if (value.isNotEmpty()) collector.emit(value)
        }
    }

    // Wraps every set, empty ones included, in a Removed request.
    class RemoveMapCollector(
        private val collector: FlowCollector<ActionRequest.Removed>
    ) : FlowCollector<Set<ObjectIdentifier>> {
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            collector.emit(
                ActionRequest.Removed(value)
            )
        }
    }

    // send suspends while the channel is full and throws if the channel is closed.
    class ListChannelCollector<T>(
        private val channel: SendChannel<List<T>>
    ) : FlowCollector<List<T>> {
        override suspend fun emit(value: List<T>) {
            channel.send(value)
        }
    }

    // Forwards every request into the channel. The sibling send collectors below do the same, and
    // ActionUpdateSendCollector accepts only Reactive requests.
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

    // Emits a single empty map.
    private suspend fun actionMapSuspend(
        collector: FlowCollector<Map<ObjectIdentifier, Iterable<Action>>>
    ) {
        collector.emit(
            mapOf(
            )
        )
    }

    // Treats every key of the map as a kept id, so the store reports all of them as changed and
    // none as added or removed.
    private val toStateFunction: Map<ObjectIdentifier, Iterable<Action>>.() -> ActionStore<Iterable<Action>> = {
        ActionStore(toMutableMap(), changedIds = keys)
    }
    // Applies map to actionsState, changing it in place, and emits the resulting items.
    private suspend fun combineDiff(
        collector: FlowCollector<List<Action>>,
        map: Map<ObjectIdentifier, Iterable<Action>>,
        actionsState: ActionStore<Action>
    ) {
        collector.emit(
            actionsState.updateItems(map)
        )
    }

    // When two actions share a model, the later one in the list is kept.
    private fun diffBroadcast(actions: List<Action>) = actions.associateBy { it.model }

    // Splits the new ids into added, removed and kept relative to the previous state
    private fun diffState(
        previousState: ActionStore<*>,
        map: Map<ObjectIdentifier, Iterable<Action>>
    ) = map.keys.let { after ->
        previousState.itemIds.let { before ->
            ActionStore(
                items = map.toMutableMap(),
                addedIds = after - before,
                removedIds = before - after,
                changedIds = after intersect before
            )
        }
    }


    /** A [Flow] which passes each upstream [ActionStore] through a [RemoveMapCollector] */
    private class MappedFlow(
            private val upstream: Flow<ActionStore<*>>,
    ) : Flow<ActionRequest.Removed> {
        /**
         * Stores with a null removedIds are skipped, but an empty set still yields a Removed
         * request.
         */
        override suspend fun collect(collector: FlowCollector<ActionRequest.Removed>) {
            upstream.mapNotNull { it.removedIds }.collect(RemoveMapCollector(collector))
        }
    }

    /** A [Flow] which emits the id set of each upstream [ActionStore] that has one */
    private class ActionSetFlow(
            private val upstream: Flow<ActionStore<*>>,
    ) : Flow<Set<ObjectIdentifier>> {
        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
            upstream.collect(ActionSetCollector(collector))
        }
    }

    /**
     * Collector wrapper that forwards the id set of each store, skipping stores without one
     */
    private class ActionSetCollector(private val downstream: FlowCollector<Set<ObjectIdentifier>>) : FlowCollector<ActionStore<*>> {
        override suspend fun emit(value: ActionStore<*>) {
            // The set forwarded is changedIds, and an empty set still passes.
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
        /**
         * Each collect creates a new collector, so every collection starts its reduction afresh.
         */
        override suspend fun collect(collector: FlowCollector<R>) {
            upstream.collect(
                ScanReduceCollector(initial, reducer, collector)
            )
        }
    }

    private class ScanReduceCollector<T, R>(
        private val initial: (T) -> R,
        private val reducer: suspend (R, T) -> R,
        private val downstream: FlowCollector<R>,
    ) : FlowCollector<T> {
        // Reduction so far; null until the first value arrives
        private var accumulator: R? = null

        override suspend fun emit(value: T) {
            // Null means no value has arrived yet, so if initial or reducer returns null, the next
            // value goes through initial again.
            val next = when (val current = accumulator) {
                null -> initial(value)
                else -> reducer(current, value)
            }
            accumulator = next
            downstream.emit(next)
        }
    }
}
