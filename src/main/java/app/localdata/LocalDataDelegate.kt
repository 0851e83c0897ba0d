package app.localdata

import app.dialog.model.DialogDataSource
import io.reactivex.Observable
import inbox.InboxItem

/**
 * Base class for Local Data Sources to delegate to another data source
 *
 * Subclasses of this delegate class will delegate `observeCount` and `observeItems`
 * to the provided [localDataSource].
 */
open class LocalDataDelegate(protected open val localDataSource: DialogDataSource): LocalDataSource {

    /**
     * Both members forward unchanged, so subclasses override only what differs and inherit the
     * delegate's streams for the rest.
     */
    override fun observeItems(): Observable<List<InboxItem>> = localDataSource.items

    override fun observeCount(): Observable<Int> = localDataSource.count
}
