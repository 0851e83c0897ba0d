/*
 * Describes a menu section for display, copied field for field from a NavSection.
 */
package app.navigation2

data class NavMenuSection(
    val id: Int,
    val title: String,
    val pinned: Boolean
)
