/*
 * Tests how ActionsUseCase, composed onto a stream of item lists, attaches each item's Star action
 * and keeps it current. A fake provider supplies a batch load that stars only item "2", a subject
 * of pushed updates, and an executor that flips the star. The tests push item lists and updates,
 * invoke actions through the use case itself, and poll the last emitted list with awaitStars. Two
 * tests inject a clock so they can order invocations against older updates or batch results. The
 * last test checks ActionRegistry's rule of one provider per name.
 */
package app.actions2

import app.action.Action
import app.action.ActionExecutor as TypeExecutor
import app.action.ActionFactory
import app.action.ActionHandler
import app.action.ActionProvider
import app.action.ActionRegistry
import app.action.ActionType
import app.action.ActionViewFactory
import app.actionable.Actionable
import com.pritelor.core.model.Identifiable
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class ActionsUseCaseTest {
    private object Star : ActionType { override fun getName() = "star" }
    /**
     * Reports the same name as Star but is a different object, so registering a provider for it
     * beside Star's provider makes register throw.
     */
    private object Other : ActionType { override fun getName() = "star" }

    /**
     * The action under test; `on` is the star state the tests read back for each item.
     */
    private data class Starred(override val model: ObjectIdentifier, val on: Boolean) : Action {
        override val type: ActionType = Star
    }

    /**
     * withActions returns a copy, so the use case attaches actions by getting a new Item rather
     * than changing this one.
     */
    private data class Item(override val id: ObjectIdentifier, val actions: Map<ActionType, Action>? = null) : Identifiable, Actionable {
        override fun withActions(actionsMap: Map<ActionType, Action>?) = copy(actions = actionsMap)
    }

    /**
     * Only the type, executor and factory are usable; the handler factory and view model throw, so
     * these tests pass only if the use case never asks for them.
     */
    private class StarProvider(private val type: ActionType = Star) : ActionProvider<Starred> {
        val updates: PublishSubject<Starred> = PublishSubject.create()
        override fun getType() = type
        override fun getHandlerFactory(): ActionHandler<Starred> = throw UnsupportedOperationException()
        override fun getModel(): ActionViewFactory<Starred> = throw UnsupportedOperationException()
        override fun getExecutor() = object : TypeExecutor<Starred> {
            // Executing flips the star, e.g. Starred(1, false) yields Starred(1, true).
            override fun execute(action: Starred) = Observable.just(action.copy(on = !action.on))
        }
        override fun getFactory() = object : ActionFactory<Starred> {
            override fun createSync(undoOf: ObjectIdentifier) = Starred(undoOf, false)
            override fun create(undoOf: ObjectIdentifier) = Starred(undoOf, false)
            // Pushed updates come from this subject, so tests drive them with updates.onNext.
            override fun createObservable(): Observable<Starred> = updates
            // The batch load stars only item "2", which is why a fresh list of items 1 and 2 reads
            // as [false, true].
            override fun createAll(models: List<ObjectIdentifier>) = Observable.just(models.map { Starred(it, it.id == "2") })
        }
    }

    private fun id(value: String) = ObjectIdentifier(ObjectType("session"), value)

    /** The star states of the last emitted items, once they equal expected or 5 seconds have passed. */
    private fun awaitStars(values: List<List<Item>>, expected: List<Boolean>): List<Boolean?> {
        // Reads each item's star in the latest emitted list; an item without a Star action gives
        // null, and no emission at all gives null, returned below as an empty list.
        val stars = { values.lastOrNull()?.map { (it.actions?.get(Star) as Starred?)?.on } }
        // Polls every 10 ms for up to 60 000 ms, then returns whatever the last list shows so a
        // failed assertion reports the actual states.
        val end = System.currentTimeMillis() + 60_000
        while (stars() != expected && System.currentTimeMillis() < end) Thread.sleep(10)
        return stars() ?: emptyList()
    }

    @Test
    fun itemsGetTheirLoadedActionsAndLaterUpdates() {
        val registry = ActionRegistry()
        val provider = StarProvider()
        registry.register(provider)
        // Unconfined runs the use case's coroutines in the calling thread, so their effects follow
        // onNext without a thread hop; no clock is passed here.
        val useCase = ActionsUseCase<Item>(setOf(Star), ActionLoader(registry), BatchActionLoader(registry), ActionUpdates(registry), Dispatchers.Unconfined)

        val items = PublishSubject.create<List<Item>>()
        // compose applies the use case as a transformer; test() subscribes and records every
        // emitted list.
        val results = items.compose(useCase).test()
        items.onNext(listOf(Item(id("1")), Item(id("2"))))
        assertEquals(listOf(false, true), awaitStars(results.values(), listOf(false, true)))

        // A pushed update for item 1 replaces its loaded state, giving [true, true].
        provider.updates.onNext(Starred(id("1"), true))
        assertEquals(listOf(true, true), awaitStars(results.values(), listOf(true, true)))

        // ActionExecutor finds Star's provider in the registry and runs its executor, which turns
        // false into true.
        assertEquals(Starred(id("1"), true), ActionExecutor(registry).execute(Starred(id("1"), false)).blockingFirst())
        results.dispose()
    }

    @Test
    fun itemsOfAnUpstreamThatEmitsAtOnceAreEmitted() {
        val registry = ActionRegistry()
        registry.register(StarProvider())
        // The default dispatcher, as the app uses it; whether the first list is missed depends on
        // how its threads run, so the subscription is made many times.
        repeat(100) {
            val useCase = ActionsUseCase<Item>(setOf(Star), ActionLoader(registry), BatchActionLoader(registry), ActionUpdates(registry))
            // Observable.just emits its list during the subscription made by test(), so this
            // checks that an emission at subscription time is not lost.
            val results = Observable.just(listOf(Item(id("1")), Item(id("2")))).compose(useCase).test()
            assertEquals(listOf(false, true), awaitStars(results.values(), listOf(false, true)))
            results.dispose()
        }
    }

    /** An item leaving the list keeps the other items' invoked actions ahead of results stamped before them. */
    @Test
    fun removingAnItemKeepsTheOtherItemsInvokedActions() {
        val registry = ActionRegistry()
        val provider = StarProvider()
        registry.register(provider)
        var clock = 0L
        // The trailing lambda is the use case's clock; setting clock stamps the invocations and
        // updates that follow with that value.
        val useCase = ActionsUseCase<Item>(setOf(Star), ActionLoader(registry), BatchActionLoader(registry), ActionUpdates(registry), Dispatchers.Unconfined) { clock }

        val items = PublishSubject.create<List<Item>>()
        val results = items.compose(useCase).test()
        items.onNext(listOf(Item(id("1")), Item(id("2")), Item(id("3"))))
        assertEquals(listOf(false, true, false), awaitStars(results.values(), listOf(false, true, false)))
        clock = 20
        // Invoking through the use case stars item 1 with stamp 20.
        useCase.onNext(Starred(id("1"), true))
        assertEquals(listOf(true, true, false), awaitStars(results.values(), listOf(true, true, false)))
        // Dropping item 3 must leave item 1's invocation in place.
        items.onNext(listOf(Item(id("1")), Item(id("2"))))
        assertEquals(listOf(true, true), awaitStars(results.values(), listOf(true, true)))

        // an update for item 1 stamped before its invocation arrives after it, then a newer one for item 2
        clock = 10
        // Stamped 10, older than the invocation at 20, so item 1 stays true.
        provider.updates.onNext(Starred(id("1"), false))
        clock = 30
        // Stamped 30, newer than anything for item 2, so it applies and item 2 becomes false.
        provider.updates.onNext(Starred(id("2"), false))
        assertEquals(listOf(true, false), awaitStars(results.values(), listOf(true, false)))
        results.dispose()
    }

    /** An action invoked while the batch load for its item runs is not replaced by that load's older state. */
    @Test
    fun anActionInvokedDuringTheBatchLoadIsKept() {
        val registry = ActionRegistry()
        registry.register(StarProvider())
        val batch = PublishSubject.create<List<Action>>()
        // The batch load returns a subject that emits only when the test pushes to it, so the test
        // chooses when the batch result arrives.
        val slowBatch = object : BatchActionLoader(registry) {
            override fun loadActionsBatch(actionTypes: Set<ActionType>, objectIdentifiers: List<ObjectIdentifier>) = batch
        }
        var clock = 10L
        val useCase = ActionsUseCase<Item>(setOf(Star), ActionLoader(registry), slowBatch, ActionUpdates(registry), Dispatchers.Unconfined) { clock }

        val items = PublishSubject.create<List<Item>>()
        val results = items.compose(useCase).test()
        items.onNext(listOf(Item(id("1")), Item(id("2"))))
        // Before the batch emits, item 2 is not yet starred, so both read false.
        assertEquals(listOf(false, false), awaitStars(results.values(), listOf(false, false)))
        clock = 20
        // Invoked at 20 while the batch is still pending.
        useCase.onNext(Starred(id("1"), true))
        assertEquals(listOf(true, false), awaitStars(results.values(), listOf(true, false)))

        // the batch, loaded before the invocation, arrives after it
        clock = 30
        // Item 1 keeps its invocation over the batch's false, while item 2, never invoked, takes
        // the batch's true.
        batch.onNext(listOf(Starred(id("1"), false), Starred(id("2"), true)))
        assertEquals(listOf(true, true), awaitStars(results.values(), listOf(true, true)))
        results.dispose()
    }

    @Test
    fun registryKeepsOneProviderPerName() {
        val registry = ActionRegistry()
        val first = StarProvider()
        val second = StarProvider()
        registry.register(first)
        // A second provider for the same type replaces the first: find returns the second and only
        // one provider stays.
        registry.register(second)
        assertSame(second, registry.find(Star))
        assertEquals(1, registry.getAll().size)

        // A provider whose type is a different object named "star" is rejected.
        assertThrows(IllegalArgumentException::class.java) { registry.register(StarProvider(Other)) }
        // With an empty registry, executing a Starred action fails with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { ActionExecutor(ActionRegistry()).execute(Starred(id("1"), false)).blockingFirst() }
    }
}
