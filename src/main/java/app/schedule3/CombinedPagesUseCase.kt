/*
 * Turns one stream of schedule items into a list of page contents, one per StatusUseCase,
 * re-emitted whenever any page produces a new result.
 */
package app.schedule3

import data.catalog.StatusListUseCase
import data.catalog.StatusUseCase
import io.reactivex.Observable
import io.reactivex.ObservableSource
import schedule.ScheduleContent
import schedule.ScheduleItem

open class CombinedPagesUseCase(open val pageUseCases: List<StatusUseCase>) :
    StatusListUseCase {

    /**
     * autoConnect(size) subscribes to upstream only once every page use case has subscribed, so
     * all pages see the same emissions.
     */
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleContent>> {
        // Share the upstream between all pages and combine their latest results
        return upstream.publish().autoConnect(pageUseCases.size).run {
            Observable.combineLatest(
                pageUseCases.map { useCase ->
                    compose(useCase)
                }
            ) {
                // Contents keep the pageUseCases order, and nothing is emitted until every page
                // has produced at least one result.
                it.asList().map { item -> item as ScheduleContent }
            }
        }
    }
}
