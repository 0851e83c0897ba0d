/*
 * Builds the full agenda stream by passing source items through the extra-data transformer and
 * then an actions transformer.
 */
package app.schedule3

import app.actions2.ActionsUseCase
import data.catalog.EventTypeUseCase
import data.catalog.SessionTypeSource
import io.reactivex.Observable
import schedule.ScheduleItemDetail

class FullAgendaUseCase(
    private val allTemporalItemsUseCase: SessionTypeSource,
    private val allExtraDataUseCase: EventTypeUseCase,
    private val actionsUseCaseProvider: () -> ActionsUseCase<ScheduleItemDetail>
) :
    SessionTypeSource {

    override fun fetchTypes(): Observable<List<ScheduleItemDetail>> {
        // The provider is invoked on each fetchTypes call, so every returned stream uses a freshly
        // obtained ActionsUseCase.
        return allTemporalItemsUseCase.fetchTypes()
            .compose(allExtraDataUseCase)
            .compose(actionsUseCaseProvider())
    }

}
