/*
 * Builds a filter tree from a stream of flat categories. Each emitted list is grouped by parent
 * id, and the root groups are expanded recursively into FilterTreeItems. Subclasses supply the
 * category source and may override the ordering or the depth limit.
 */
package app.schedule3

import app.filter.FilterTreeItem
import model.Category
import io.reactivex.Flowable
import io.reactivex.Observable

abstract class CategoryTreeUseCase(private val maxDepth: Int = 1) {

    protected abstract val categorySource: Flowable<List<Category>>

    protected open val comparator: Comparator<Category> =
        compareBy(OrderKeySelector, TitleKeySelector, RankKeySelector, NameKeySelector)

    fun getCategoryTree(): Observable<List<FilterTreeItem>> {
        return categorySource.map { categories ->
            groupCategories(categories)
        }.toObservable()
    }

    private fun groupCategories(categories: List<Category>): List<FilterTreeItem> {
        val categoryMap = categories.groupBy { it.parentId }
        // Root groups are those whose parent id is null, blank or "0"; categories whose parent id
        // matches none of these and no category id never appear.
        val rootCategories = categoryMap.entries.filter { it.key.isNullOrBlank() || it.key == "0" }

        return rootCategories.map {
            // Every root group starts at level 0, and the group results are concatenated in the
            // order each parent id first appeared.
            buildCategoryTree(it.value, categoryMap, 0)
        }.flatten()
    }

    protected open fun buildCategoryTree(
        categories: List<Category>,
        categoryMap: Map<String?, List<Category>>,
        level: Int
    ): List<FilterTreeItem> {
        // Siblings sort by detail order, then lowercase label, then rank, then lowercase name; a
        // missing order or rank sorts as Int.MAX_VALUE.
        return categories.sortedWith(comparator).map {
            // groupName holds the label only for categories that are not hidden and are
            // selectable, and is otherwise empty. With the default maxDepth of 1, roots at level 0
            // get children built at level 1, and those get none, giving two tiers.
            FilterTreeItem(
                id = it.id,
                name = it.name.orEmpty(),
                groupName = it.takeIf { category -> !category.isHidden && category.isSelectable }?.detail?.label
                    .orEmpty(),
                children = if (level >= depthLimit) emptyList() else categoryMap[it.id]?.let { list ->
                    buildCategoryTree(
                        list,
                        categoryMap,
                        level + 1
                    )
                }.orEmpty()
            )
        }
    }

    /**
     * Defaults to the constructor's maxDepth; subclasses may override it to change how deep
     * children are built.
     */
    protected open val depthLimit: Int
        get() = maxDepth

    protected companion object
}
