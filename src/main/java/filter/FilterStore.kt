package filter

import io.reactivex.Observable
import filters.local.FilterLocalDataSource
import filter2.FilterValue
import io.reactivex.subjects.BehaviorSubject

open class FilterStore(
  filterId: String,
  protected open val filterLocalDataSource: FilterLocalDataSource = FilterLocalDataSource(filterId)
) : FilterSource {

  /**
   * Every publish and every loaded default set goes through this one subject, so all observers see
   * both; it keeps the latest values for the caller that subscribes after observeFilters has
   * already pushed the defaults.
   */
  private var valuesSubject = BehaviorSubject.create<List<*>>()

  override fun publishValues(values: List<FilterValue<*>>) {
    filterLocalDataSource.writeValues(values)
    // Stores the full filter values but emits only their raw values.
    valuesSubject.onNext(values.map { it.value })
  }

  override fun observeFilters(defaults: List<FilterValue<*>>): Observable<List<*>> {
    // Each call adds another subscription; the returned subject is shared by all callers.
    filterLocalDataSource.observeDefaults(defaults).subscribe { valuesSubject.onNext(it) }
    return valuesSubject
  }

  override fun selectFilter(filterName: String) {
    filterLocalDataSource.clearFilter(filterName)
  }

  override fun reset() = filterLocalDataSource.clearAll()

  override fun clear() {
    filterLocalDataSource.markCategoriesApplied()
  }
}
