/*
 * App component that exposes a default registry; its initialization does nothing.
 */
package filter.registry

import app.component.AppComponent

open class FilterRegistryHolder : AppComponent {
    open val filterRegistry: FilterRegistry = DefaultFilterRegistry()

    override fun initialize() = Unit
}
