package app.data2

import com.pritelor.core.model.ObjectIdentifier
import data.model.Category
import data.model.DataExtensionModel
import data.model.DataItem
import data.model.DataQuery
import data.model.PresenterModelItem

/**
 * Read access to catalog items, categories and sections, each result as a gx.h_2 stream.
 */
interface ProductRepository {
    fun getProductsByQuery(query: String): gx.h_2<List<PresenterModelItem>>

    /**
     * Suspends, unlike the other calls; results are keyed by the given product ids.
     */
    suspend fun fetchProductsByIds(
        productIds: List<String>
    ): gx.h_2<Map<String, ObjectIdentifier>>

    fun getFilteredItems(query: DataQuery): gx.h_2<List<DataItem>>

    fun getDataItems(): gx.h_2<List<DataItem>>

    fun getAllDataItems(): gx.h_2<List<DataItem>>

    fun getDataItemList(): gx.h_2<List<DataItem>>

    fun getSortedItems(query: DataQuery): gx.h_2<List<DataItem>>

    fun getExtensionsFor(
        categories: List<String>,
        sections: List<ObjectIdentifier>
    ): gx.h_2<List<DataExtensionModel>>

    fun getCategories(): gx.h_2<List<Category>>

    fun getSections(): gx.h_2<List<Category>>

    /**
     * Returns items for the query restricted to the given identifiers.
     */
    fun getItemsForIds(
        query: DataQuery,
        ids: Set<ObjectIdentifier>
    ): gx.h_2<List<DataItem>>
}
