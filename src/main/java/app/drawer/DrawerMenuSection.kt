/*
 * Titled drawer section that keeps id and pinned private, exposing pinned read-only as isPinned.
 */
package app.drawer

data class DrawerMenuSection(
    private val id: Int,
    override val title: String,
    private val pinned: Boolean
) : DrawerMenuEntry {
    val isPinned: Boolean
        get() = pinned
}
