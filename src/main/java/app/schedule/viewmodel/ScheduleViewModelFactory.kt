/*
 * Creates ScheduleViewModel instances from the injected action component, app component and
 * transformer. The lifecycle ViewModel provider calls it.
 */
package app.schedule.viewmodel

import androidx.lifecycle.ViewModel
import app.actions.ActionComponent
import app.schedule.ScheduleAppComponent
import mvi.BaseViewModelFactory

open class ScheduleViewModelFactory(
    protected open val actionComponent: ActionComponent,
    protected open val scheduleAppComponent: ScheduleAppComponent,
    protected open val transformer: ScheduleTransformer
) : BaseViewModelFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts ScheduleViewModel and any of its supertypes. Any other
        // requested class throws.
        if (!modelClass.isAssignableFrom(ScheduleViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
        @Suppress("UNCHECKED_CAST")
        return ScheduleViewModel(actionComponent, scheduleAppComponent, transformer) as T
    }
}
