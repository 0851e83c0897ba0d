/*
 * Supplies the show-more button title and the empty-state button, title and subtitle text.
 */
package app.discover2

interface DiscoverLabels {
    fun showMoreButtonTitle(): String
    fun emptyButtonTitle(): String
    fun emptyTitle(): String
    fun emptySubtitle(): String
}
