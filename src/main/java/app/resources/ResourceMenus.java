/*
 * Exposes one menu id, rolesMenu, for the roles_menu resource.
 */
package app.resources;

/**
 * Menu resource ids by name.
 */
public final class ResourceMenus {
  public static final int rolesMenu = R.menu.roles_menu;
}
