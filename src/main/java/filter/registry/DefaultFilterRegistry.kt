/*
 * Stores filter providers, semantics and view specs per id in in-memory maps. Semantics and spec
 * lookups that miss fall back to one lazily built shared default. Public methods reach the maps
 * only through the protected getters, so a subclass can swap the storage.
 */
package filter.registry

import app.filter.FilterManager
import app.filter2.FilterViewFactory
import app.filter2.FilterViewFactory2
import semantics.FilterSemantics

open class DefaultFilterRegistry : FilterRegistry {

    private val filterProviders: MutableMap<String, () -> FilterManager> = mutableMapOf()
    private val filterSpecs: MutableMap<String, FilterViewFactory2> = mutableMapOf()
    private val filterSemantics: MutableMap<String, FilterSemantics> = mutableMapOf()

    /**
     * This is built on the first lookup miss and reused afterwards, so all unmatched ids share one
     * instance.
     */
    private val defaultFilter = lazy { FilterViewFactory() }
    private val defaultSemantics = lazy { FilterSemantics() }

    override fun getFilter(filterId: String): FilterManager? {
        // The provider runs on every lookup, so whether callers get a fresh manager depends on the
        // provider; an unknown id gives null.
        return getProviderMap()[filterId]?.invoke()
    }

    override fun registerFilter(filterId: String, provider: () -> FilterManager) {
        // Registering the same id again replaces its earlier provider.
        getProviderMap()[filterId] = provider
    }

    override fun registerSemantics(filterId: String, semantics: FilterSemantics) {
        getSemanticsMap()[filterId] = semantics
    }

    override fun getSemantics(filterId: String?): FilterSemantics {
        // A null id matches no entry and so gets the shared default.
        return getSemanticsMap()[filterId] ?: createDefaultSemantics()
    }

    override fun getFilterSpec(filterId: String?): FilterViewFactory2 {
        return getFilterSpecs()[filterId] ?: createDefaultFilter()
    }

    protected open fun createDefaultFilter(): FilterViewFactory {
        return defaultFilter.value
    }

    protected open fun createDefaultSemantics(): FilterSemantics {
        return defaultSemantics.value
    }

    protected open fun getFilterSpecs(): MutableMap<String, FilterViewFactory2> {
        return filterSpecs
    }

    protected open fun getSemanticsMap(): MutableMap<String, FilterSemantics> {
        return filterSemantics
    }

    protected open fun getProviderMap(): MutableMap<String, () -> FilterManager> {
        return filterProviders
    }
}
