/*
 * Contract for registering and looking up filter managers and semantics by string id.
 */
package filter.registry

import app.filter.FilterManager
import app.filter2.FilterViewFactory2
import semantics.FilterSemantics

interface FilterRegistry {
    fun getFilter(filterId: String): FilterManager?
    fun registerFilter(filterId: String, provider: () -> FilterManager)
    fun registerSemantics(filterId: String, semantics: FilterSemantics)
    /**
     * Unlike getFilter, this takes a nullable id and always returns a value.
     */
    fun getSemantics(filterId: String?): FilterSemantics
    fun getFilterSpec(filterId: String?): FilterViewFactory2
}
