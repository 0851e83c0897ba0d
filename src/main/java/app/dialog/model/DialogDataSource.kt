/*
 * Exposes a reactive stream of inbox items and their count.
 */
package app.dialog.model

import inbox.InboxItem
import io.reactivex.Observable

interface DialogDataSource {
    val items: Observable<List<InboxItem>>
    val count: Observable<Int>
}
