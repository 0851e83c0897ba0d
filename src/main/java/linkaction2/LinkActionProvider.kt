/*
 * Turns data extensions of one link type, read from the message repository, into link actions.
 * createAll and createSync query the repository directly, but createAll also pushes the requested
 * ids into idSubject. idSubject feeds the long-lived stream built by createObservable. That stream
 * accumulates ids, refetches when the set grows, and diffs each extension map against the last
 * one. Because idSubject is a PublishSubject, ids pushed before createObservable is subscribed are
 * never seen by it.
 */
package linkaction2

import app.action.ActionFactory
import app.links.LinkActionType
import io.reactivex.Observable
import io.reactivex.ObservableSource
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.subjects.PublishSubject
import messaging.repository.MessageRepositoryApi
import model.DataExtensionModel

open class LinkActionProvider(
    private val type: LinkActionType,
    private val repo: MessageRepositoryApi,
) : ActionFactory<LinkActionModel> {

    private val objectIdentifiersSubject: PublishSubject<List<ObjectIdentifier>> = PublishSubject.create()

    /**
     * Subclasses may override this to share or replace the subject; createAll and createObservable
     * both read it through this property.
     */
    protected open val idSubject: PublishSubject<List<ObjectIdentifier>>
        get() = objectIdentifiersSubject

    override fun createAll(objectIdentifiers: List<ObjectIdentifier>): Observable<List<LinkActionModel>> {
        // Hands the ids to any createObservable subscriber, which merges them into its tracked
        // set.
        idSubject.onNext(objectIdentifiers)

        // Maps every matching extension to an action, rather than only the changes as
        // createObservable does.
        return repo.observeDataExtensions(listOf(type.name), objectIdentifiers)
            .toObservable()
            .map(::toLinkActionList)
    }

    // Collects every requested id, reloads the extensions when the id set grows
    // and emits only the actions whose extensions were added, removed or changed.
    override fun createObservable(): Observable<LinkActionModel> {
        return idSubject.map(::toIdSet)
            .scan(::mergeIds)
            .distinctUntilChanged()
            .switchMap(::fetchDataExtensions)
            .map(::toExtensionMap)
            .scan(::diffDataExtensions)
            .map(::toLinkActionsFromPair)
            .flatMapIterable { it }

    }

    override fun createSync(objectIdentifier: ObjectIdentifier): LinkActionModel {

        // Blocks until the repository's first emission; with no extension, it falls back to an
        // action without a url.
        return repo.observeDataExtensions(listOf(type.name),listOf(objectIdentifier)).blockingFirst().firstOrNull()?.let(::toLinkAction) ?: create(objectIdentifier)

    }

    override fun create(objectIdentifier: ObjectIdentifier): LinkActionModel {
        return LinkActionModel(objectIdentifier, type)
    }

    protected fun toLinkAction(dataExtensionModel: DataExtensionModel): LinkActionModel {
        // An empty extension value becomes a null url, so removals emitted with "" by
        // diffDataExtensions reach callers as a null url.
        return LinkActionModel(
            ObjectIdentifier(dataExtensionModel.type, dataExtensionModel.id),
            type,
            dataExtensionModel.value?.takeIf { it.isNotEmpty() }
        )
    }

    private fun toLinkActionList(dataExtensionModels: List<DataExtensionModel>): List<LinkActionModel> {
        return dataExtensionModels.map { toLinkAction(it) }
    }

    private fun toLinkActionsFromPair(pair: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>): List<LinkActionModel> {
        return pair.second.map { toLinkAction(it) }
    }

    private fun toExtensionMap(dataExtensions: List<DataExtensionModel>): Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> {
        // Keyed by object id, so an object's repeated extensions keep only the last; the empty
        // list is filled by diffDataExtensions.
        return dataExtensions.associateBy { it.id } to emptyList()
    }

    // Added keys keep their current value, removed ones are emitted with an empty url,
    // changed ones with their current value.
    private fun diffDataExtensions(
        previous: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>,
        current: Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>>
    ): Pair<Map<String, DataExtensionModel>, List<DataExtensionModel>> {
        // Only the maps are compared; previous.second, the last emitted change list, is dropped.
        val previousList = previous.first
        val currentList = current.first

        val diff = mutableListOf<DataExtensionModel>()

        // Example: previous {a:x, b:y} and current {b:y2, c:z} give c here, then a with value ""
        // and b as y2 below.
        diff.addAll(currentList.keys.minus(previousList.keys).mapNotNull { currentList[it] })

        diff.addAll(previousList.entries.mapNotNull {
            when {
                !currentList.contains(it.key) -> it.value.copy(value = "")
                it.value != currentList[it.key] -> currentList[it.key]
                else -> null
            }
        })

        // The current map becomes the next previous. scan emits its first item unchanged, so the
        // initial load carries the empty list from toExtensionMap and yields no actions.
        return currentList to diff
    }


    /**
     * switchMap drops the older query once the merged id set changes, so only results for the
     * latest set are diffed.
     */
    private fun fetchDataExtensions(objectIdentifiers: Set<ObjectIdentifier>): ObservableSource<List<DataExtensionModel>> {
        return repo.observeDataExtensions(
            listOf(type.name),
            objectIdentifiers.toList()
        ).toObservable()
    }

    private fun toIdSet(objectIds: List<ObjectIdentifier>): Set<ObjectIdentifier> {
        return objectIds.toSet()
    }

    /**
     * Ids are only added, so distinctUntilChanged skips a refetch when no new id arrives.
     */
    private fun mergeIds(
        previousIds: Set<ObjectIdentifier>,
        currentIds: Set<ObjectIdentifier>
    ): Set<ObjectIdentifier> {
        return previousIds.plus(currentIds)
    }

}
