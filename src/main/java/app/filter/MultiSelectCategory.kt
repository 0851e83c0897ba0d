/*
 * Fixes the selection type of a category filter to EventSinks.SilentSink. The id, title, source
 * data and predicate come from FilterCategory or from subclasses.
 */
package app.filter

import app.tracking.EventSinks
import com.pritelor.core.model.ObjectType
import io.reactivex.Observable

/**
 * Category filter with the [EventSinks.SilentSink] selection type
 */
abstract class MultiSelectCategory(
    title: String,
    sourceData: Observable<List<FilterTreeItem>>,
    categoryType: ObjectType,
) : FilterCategory(title, sourceData, categoryType) {

    /**
     * Stored once per instance; the narrowed return type of getSelectionType gives callers
     * SilentSink without a cast.
     */
    private val selectionType = EventSinks.SilentSink

    /** Selection type */
    override fun getSelectionType(): EventSinks.SilentSink {
        return selectionType
    }
}
