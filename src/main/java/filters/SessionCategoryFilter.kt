/*
 * Multi-select filter over the session category tree, titled from the schedule semantics. Its id
 * is a companion constant that CategoryNameFilter uses to preset values.
 */
package filters

import app.filter.MultiSelectCategory
import app.schedule3.EventCategoryUseCase
import app.semantics.ScheduleSemantics
import com.pritelor.core.model.ObjectTypes

class SessionCategoryFilter(
     semantics: ScheduleSemantics,
     allSessionCategoriesUseCase: EventCategoryUseCase,
) :
    MultiSelectCategory(semantics.sessionCategoryFilterTitle, allSessionCategoriesUseCase.getCategoryTree(), ObjectTypes.sessionCategory) {

    override fun getId(): String = SessionCategoryFilter.id

    companion object {
        const val id = "SessionCategoryFilter"
    }

}
