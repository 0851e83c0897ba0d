/*
 * Exposes three layout ids: the two diagnostic rows under camel-case names, and
 * fragment_game_header under its resource name.
 */
package app.resources;

/**
 * Layout resource ids by name.
 */
public final class Layouts {
  public static final int diagnosticHeaderRow = R.layout.diagnostic_header_row;
  public static final int diagnosticItemRow = R.layout.diagnostic_item_row;
  public static final int fragment_game_header = R.layout.fragment_game_header;
}
