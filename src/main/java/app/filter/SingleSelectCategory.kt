/*
 * Fixes the selection type of a category filter to EventSinks.UnavailableSink. The id, title,
 * source data and predicate come from FilterCategory or from subclasses.
 */
package app.filter

import app.tracking.EventSinks
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable

/**
 * Category filter with the [EventSinks.UnavailableSink] selection type
 */
abstract class SingleSelectCategory(
    title: String,
    sourceData: Observable<List<FilterTreeItem>>,
    categoryType: ObjectType,
) : FilterCategory(title, sourceData, categoryType) {

    /**
     * Stored once per instance; the narrowed return type of getSelectionType gives callers
     * UnavailableSink without a cast.
     */
    private val selectionType = EventSinks.UnavailableSink

    /** Selection type */
    override fun getSelectionType(): EventSinks.UnavailableSink {
        return selectionType
    }
}
