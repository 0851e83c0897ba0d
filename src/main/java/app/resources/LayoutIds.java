/*
 * Holds int constants: three fixed hexadecimal literals first, then fields copied from R.layout
 * and R.array and sorted by field name in ASCII order. The literals are constant expressions, so
 * javac inlines them into each reading class, and callers must be recompiled after one changes.
 */
package app.resources;

public final class LayoutIds {
  public static final int layoutIdA = 0x7f030000;
  public static final int layoutIdB = 0x7f030001;
  public static final int layoutIdC = 0x7f030002;

  public static final int action_item = R.layout.action_item;
  public static final int fragment_game = R.layout.fragment_game;
  public static final int fragment_game_action = R.layout.fragment_game_action;
  public static final int fragment_game_my_code = R.layout.fragment_game_my_code;
  public static final int fragment_game_rules = R.layout.fragment_game_rules;
  public static final int fragment_game_tab_actions = R.layout.fragment_game_tab_actions;
  public static final int fragment_game_tab_my_network = R.layout.fragment_game_tab_my_network;
  public static final int fragment_wv = R.layout.fragment_wv;
  public static final int item_leaderboard = R.layout.item_leaderboard;
  public static final int list_item_attendee = R.layout.list_item_attendee;
  /**
   * Sits in this layout class although it copies from R.array, as do the next two fields.
   */
  public static final int pinMarkerLabels = R.array.pin_marker_labels;
  public static final int pinMarkerResources = R.array.pin_marker_resources;
  public static final int pinTypeLabels = R.array.pin_type_labels;
  public static final int searchFragment = R.layout.search_fragment;
}
