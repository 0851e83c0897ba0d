/*
 * Contract for filling an EmptyView for a schedule tab; onClick defaults to null.
 */
package emptyview

import com.selbero.azimov.view.emptyview.EmptyView
import schedule.UrlTyped

interface EmptyViewBuilder {
    fun buildEmptyView(tab: UrlTyped?, emptyView: EmptyView, onClick: (() -> Unit)? = null)
}
