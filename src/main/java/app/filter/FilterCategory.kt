package app.filter

import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable
import timing.CountItem

/**
 * Category filter that matches items by their sub-items of the category type
 * @param categoryType The type of the category itself
 */
abstract class FilterCategory(
    private val title: String,
    private val sourceData: Observable<List<FilterTreeItem>>,
    protected open val categoryType: ObjectType,
) : FilterDefinition<List<FilterTreeItem>, List<ObjectIdentifier>> {

    override fun getTitle(): String {
        return title
    }

    override fun getSourceData(): Observable<List<FilterTreeItem>> {
        return sourceData
    }

    /**
     * The default is an empty selection, which makes the predicate accept every item.
     */
    override fun getSourceItems(): List<ObjectIdentifier> {
        return ArrayList()
    }

    override fun createPredicate(selection: Any?): Predicate {
        // Non-categorized items, an empty selection, or a selection holding anything but strings
        // all pass the filter.
        return { item: CountItem ->
            if (item !is CategorizedItem || selection !is List<*> || selection.any { it !is String } || selection.isEmpty()) {
                true
            } else {
                val subItems = item.getSubItems()
                // Only sub-items of this category's type count; for example sub-item ids a and b
                // against selection b and c match on b.
                val policyItems = subItems.filter { it.objectType == categoryType }.map { it.id }

                // Return true if intersection is not empty
                policyItems.intersect(selection).isNotEmpty()
            }
        }
    }
}
