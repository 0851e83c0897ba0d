/*
 * Single-select filter over the venue category tree, titled from the schedule semantics. Its id is
 * a literal in getId, not a companion constant.
 */
package filters

import app.filter.SingleSelectCategory
import app.schedule3.CategoryUseCase
import app.semantics.ScheduleSemantics
import com.pritelor.core.model.ObjectTypes

class VenueCategoryFilter(
     semantics: ScheduleSemantics,
     allVenueCategoriesUseCase: CategoryUseCase,
) :
    SingleSelectCategory(semantics.venueCategoryFilterTitle, allVenueCategoriesUseCase.getCategoryTree(), ObjectTypes.venueCategory) {

    override fun getId(): String = "VenueCategoryFilter"
}
