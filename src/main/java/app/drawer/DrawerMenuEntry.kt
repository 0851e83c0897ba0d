/*
 * A drawer element with a title. Sections implement it and menu items do not.
 */
package app.drawer

sealed interface DrawerMenuEntry : DrawerMenuElement {
    val title: String
}
