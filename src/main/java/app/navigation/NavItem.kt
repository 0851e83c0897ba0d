package app.navigation

import android.net.Uri

/**
 * A drawer menu entry of the event database ("navigation" table, NavigationKeys); options is JSON
 * text.
 */
data class NavItem(
    val id: Int,
    val sectionId: Int,
    val icon: String,
    val title: String,
    val uri: Uri,
    val options: String = "",
)

/** A role that may see a menu entry; an entry without roles is seen by everybody. */
data class NavRole(val navItemId: Int, val roleId: String)

/** A heading of the drawer menu; pinned headings stay at the drawer's bottom. */
data class NavSection(val id: Int, val title: String, val pinned: Boolean = false)
