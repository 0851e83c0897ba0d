/*
 * Maps thirteen schedule layouts to int constants for the places that inflate them. Names are
 * camel case except where the snake-case resource name is kept.
 */
package app.schedule;

/**
 * Layout resource ids of the schedule feature, by the names its code uses.
 */
public final class LayoutResources {
  public static final int actionCard = R.layout.action_card;
  public static final int actionCardAlt = R.layout.action_card_alt;
  public static final int cardButton = R.layout.card_button;
  public static final int dayItem = R.layout.day_item;
  public static final int item_gap = R.layout.item_gap;
  public static final int item_schedule_section = R.layout.item_schedule_section;
  /**
   * This is the layout named recycler_view. IdResources.recyclerView holds the view id of the same
   * name, and both are ints, so swapping them still compiles.
   */
  public static final int recyclerView = R.layout.recycler_view;
  public static final int scheduleDetail = R.layout.schedule_detail;
  public static final int schedule_page = R.layout.schedule_page;
  public static final int section = R.layout.section;
  public static final int textView = R.layout.text_view;
  public static final int today = R.layout.today;
  public static final int view_expandable = R.layout.view_expandable;

  private LayoutResources() {
  }
}
