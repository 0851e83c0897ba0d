package app.localdata

import io.reactivex.Observable
import inbox.InboxItem

/**
 * A structure for data sources that will return a list of Dialogs
 */
interface LocalDataSource {
    /** Observe the list of [InboxItem] from the data source */
    fun observeItems(): Observable<List<InboxItem>>

    /** Observe the number of items provided by this data source */
    fun observeCount(): Observable<Int>
}
