package app.filter

import app.tracking.EventSinks
import io.reactivex.Observable

/**
 * Generic filter interface that separates data source from predicate logic
 * D = Data fetched
 * S = State selected
 */
interface FilterDefinition<D, S> {

    /**
     * Must be unique within a filter manager; BaseFilter drops later filters with a repeated ID.
     */
    fun getId(): String

    fun getSelectionType(): EventSinks

    /**
     * Text shown for this filter.
     */
    fun getTitle(): String

    /**
     * Data stream from source
     */
    fun getSourceData(): Observable<D>

    /**
     * Get default values if not yet set by user
     */
    fun getSourceItems(): S

    /**
     * Predicate that filters a single item based on the given selection
     */
    fun createPredicate(selection: Any?): Predicate
}
