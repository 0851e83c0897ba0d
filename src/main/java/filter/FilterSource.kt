/*
 * Contract for publishing, observing, selecting, resetting and clearing filter values; observation
 * starts from given defaults.
 */
package filter

import io.reactivex.Observable
import filter2.FilterValue

interface FilterSource {
  fun publishValues(values: List<FilterValue<*>>)
  fun selectFilter(filterName: String)
  fun observeFilters(defaults: List<FilterValue<*>>): Observable<List<*>>
  fun reset()
  fun clear()
}
