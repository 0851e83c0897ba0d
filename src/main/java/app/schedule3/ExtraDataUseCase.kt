/*
 * Loads data extensions for object ids and returns one ExtraData for each id and extension key.
 * The repository is queried with all configured keys. Each key's mapper converts its models into
 * entries that replace empty placeholders.
 */
package app.schedule3

import com.pritelor.core.model.ObjectIdentifier
import data.catalog.EventMapper
import data.catalog.EventRepository
import model.DataExtensionModel
import messaging.repository.MessageRepositoryApi
import io.reactivex.Observable
import schedule.ExtraData

class ExtraDataUseCase(
    private val dataExtensions: Map<String, EventMapper>,
    private val repo: MessageRepositoryApi
) : EventRepository {
    override fun fetchEvents(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        // Every repository emission yields a fully merged list for the requested ids.
        return repo.observeDataExtensions(dataExtensions.keys.toList(), ids).toObservable()
            .map { list ->
                mergeExtraData(ids, list)
            }
    }

    /**
     * For ids [a,b] and keys [x,y], four placeholders are created in the order
     * (a,x),(a,y),(b,x),(b,y). If x's mapper returns an entry for b, only (b,x) carries data.
     * Mapped pairs with no placeholder are appended at the end, and duplicate ids collapse.
     */
    private fun mergeExtraData(
        ids: List<ObjectIdentifier>,
        extensionList: List<DataExtensionModel>
    ): List<ExtraData> {
        // Every id gets an empty entry per extension key, replaced by loaded data where present
        val itemMap = ids.flatMap { id ->
            dataExtensions.keys.map {
                (id to it) to ExtraData(id, it, null)
            }
        }.toMap(LinkedHashMap<Pair<ObjectIdentifier, String>, ExtraData>())
        // Models whose key has no mapper are skipped, and a null toEvents result adds nothing.
        extensionList.groupBy { it.key }.forEach { (key, list) ->
            val extension = dataExtensions[key] ?: return@forEach
            extension.toEvents(list)?.forEach { item ->
                itemMap[item.id to item.key] = item
            }
        }
        return itemMap.values.toList()
    }
}
