/*
 * Holds three R.layout ids under camelCase names, for inflating or for setContentView.
 */
package resources;

/**
 * Layout resource ids by name.
 */
public final class Layouts {
  public static final int adListView = R.layout.ad_list_view;
  public static final int bottomBar = R.layout.bottom_bar;
  public static final int debugActivity = R.layout.debug_activity;
}
