package app.drawer

/**
 * A row of the drawer menu: a [DrawerMenuItem] or a [DrawerMenuEntry] heading.
 */
sealed interface DrawerMenuElement
