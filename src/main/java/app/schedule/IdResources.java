/*
 * Maps the schedule feature's view ids to int constants, keeping snake-case resource names in some
 * cases and camel-casing them in others. Related ids group by prefix or suffix: the numbered image
 * and label slots, the top, middle and bottom guidelines and the barriers, and the tv_ and cl_
 * ids. Because every field is a plain int, a view id used where a layout id is expected still
 * compiles.
 */
package app.schedule;

/**
 * Id resource ids of the schedule feature, by the names its code uses.
 */
public final class IdResources {
  public static final int actionRow = R.id.action_row;
  public static final int barrier = R.id.barrier;
  public static final int bottomGuideline = R.id.bottom_guideline;
  public static final int button = R.id.button;
  public static final int buttonSubtitle = R.id.button_subtitle;
  public static final int cardRow = R.id.card_row;
  public static final int cardSubtitle = R.id.card_subtitle;
  public static final int cardTitle = R.id.card_title;
  public static final int check_box_select_all = R.id.check_box_select_all;
  /**
   * cl_gap and the tv_gap_* ids share the gap naming with LayoutResources.item_gap and the gap_*
   * strings in StringResources.
   */
  public static final int cl_gap = R.id.cl_gap;
  public static final int content_container = R.id.content_container;
  public static final int content_layout = R.id.content_layout;
  public static final int counter_text = R.id.counter_text;
  /**
   * drawerLayout and drawer_layout both read R.id.drawer_layout, so they always hold the same
   * value and find the same view.
   */
  public static final int drawerLayout = R.id.drawer_layout;
  public static final int drawer_layout = R.id.drawer_layout;
  public static final int emptyView = R.id.empty_view;
  public static final int fl_section = R.id.fl_section;
  public static final int frame = R.id.frame;
  public static final int header_panel = R.id.header_panel;
  public static final int iconLayer = R.id.icon_layer;
  /**
   * Fields are in alphabetical order, so the numbered slots (imageOne to imageThree, labelOne to
   * labelSix) do not appear in numeric sequence here.
   */
  public static final int imageOne = R.id.image_one;
  public static final int imageThree = R.id.image_three;
  public static final int imageTwo = R.id.image_two;
  public static final int iv_session_status = R.id.iv_session_status;
  public static final int labelFive = R.id.label_five;
  public static final int labelFour = R.id.label_four;
  public static final int labelOne = R.id.label_one;
  public static final int labelSix = R.id.label_six;
  public static final int labelThree = R.id.label_three;
  public static final int labelTwo = R.id.label_two;
  public static final int leftDrawer = R.id.left_drawer;
  public static final int leftDrawerViewPadding = R.id.left_drawer_view_padding;
  public static final int middleGuideline = R.id.middle_guideline;
  public static final int nav_host_coordinator_layout = R.id.nav_host_coordinator_layout;
  public static final int progress = R.id.progress;
  public static final int ratioSpace = R.id.ratio_space;
  /**
   * recyclerView is a view id here but a layout id in LayoutResources, and both resources are
   * named recycler_view; only the class qualifier tells them apart.
   */
  public static final int recyclerView = R.id.recycler_view;
  /**
   * schedule_empty and emptyView are separate ids, so a layout that uses one is not found by
   * looking up the other.
   */
  public static final int schedule_empty = R.id.schedule_empty;
  public static final int schedule_recycler = R.id.schedule_recycler;
  public static final int sectionActionRow = R.id.section_action_row;
  public static final int sectionInfoBanner = R.id.section_info_banner;
  public static final int sectionTitle = R.id.section_title;
  public static final int separator = R.id.separator;
  public static final int strokeLayer = R.id.stroke_layer;
  public static final int textBarrier = R.id.text_barrier;
  public static final int title_text = R.id.title_text;
  public static final int todayImage = R.id.today_image;
  public static final int todayTitle = R.id.today_title;
  public static final int toggle_image = R.id.toggle_image;
  public static final int topGuideline = R.id.top_guideline;
  public static final int tv_day_of_month = R.id.tv_day_of_month;
  public static final int tv_day_of_week = R.id.tv_day_of_week;
  public static final int tv_extra_phrase_label = R.id.tv_extra_phrase_label;
  public static final int tv_gap_action = R.id.tv_gap_action;
  public static final int tv_gap_subtitle = R.id.tv_gap_subtitle;
  public static final int tv_gap_time = R.id.tv_gap_time;
  public static final int tv_gap_title = R.id.tv_gap_title;
  public static final int tv_section_title = R.id.tv_section_title;
  public static final int tv_session_status = R.id.tv_session_status;

  private IdResources() {
  }
}
