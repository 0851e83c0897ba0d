/*
 * Registers the Today list section and text item factories on the event catalog from the schedule
 * dependencies whenever a TodayComponent is bound. Each bind call registers a new instance of both
 * factories.
 */
package app.today2

import app.component.ComponentModule
import app.extensions.getScreenComponent
import app.schedule.ScheduleDependencies
import app.today.TextItemViewHolder.TextItemFactory
import app.today.TodayListSectionVH.TodayListSectionFactory
import com.pritelor.core.model.ProductCore

class TodayInjector(private val product: ProductCore): ComponentModule<TodayComponent>() {

    override fun bindComponent(component: TodayComponent) {
        val registry = product
            .getScreenComponent<ScheduleDependencies>()
            .eventCatalog
        registry.register(TodayListSectionFactory())
        registry.register(TextItemFactory())
    }
}
