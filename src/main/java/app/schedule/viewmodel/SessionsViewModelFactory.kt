/*
 * Creates a new SessionsViewModel from the three dependencies it holds on each call, and rejects
 * any other requested class with IllegalArgumentException.
 */
package app.schedule.viewmodel

import androidx.lifecycle.ViewModel
import app.actions.ActionComponent
import app.schedule.ScheduleAppComponent
import mvi.BaseViewModelFactory

open class SessionsViewModelFactory(
        protected open val actionComponent: ActionComponent,
        protected open val scheduleAppComponent: ScheduleAppComponent,
        protected open val transformer: ScheduleTransformer
) : BaseViewModelFactory() {

   override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass == SessionsViewModel::class.java) {
                val viewModel = SessionsViewModel(this.actionComponent,
                    this.scheduleAppComponent, this.transformer)
                // The unchecked cast holds because this branch runs only when T is
                // SessionsViewModel.
                return viewModel as T
            } else {
                throw IllegalArgumentException("Unknown ViewModel $modelClass")
            }
    }
}
