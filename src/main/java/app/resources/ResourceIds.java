/*
 * Gathers int identifiers in two blocks: first fixed hexadecimal literals grouped by letter and
 * suffix, then fields copied from R.layout, R.id and R.color. Each literal field is a constant
 * expression that javac inlines into every class reading it, so editing a value here has no effect
 * on callers that are already compiled until they are rebuilt. The class declares no methods and
 * each field is final, so nothing here changes at run time. It acts as a lookup table for the code
 * that uses it.
 */
package app.resources;

/**
 * Every member is a public static final int, so a caller reads a value without an instance and
 * cannot reassign it.
 */
public final class ResourceIds {
  /**
   * Uppercase series: each letter has a bare field, a 0 field and a 1 field, declared in that
   * order. Within each suffix the values rise with the letter, e.g. resIdA = 0x7f0c0055 and resIdB
   * = 0x7f0c0058. Every literal in this class shares the upper half 0x7f0c, and the lower 16 bits
   * stay between 0x001f and 0x0192.
   */
  public static final int resIdA = 0x7f0c0055;
  /**
   * The 0 series runs from 0x7f0c009f here to 0x7f0c00c4 at resIdZ0. It starts one above
   * resIdLowerZ0 at 0x7f0c009e, so the ranges of adjacent series touch without overlapping.
   */
  public static final int resIdA0 = 0x7f0c009f;
  /**
   * The 1 series spans 0x7f0c0129 to 0x7f0c0156 with uneven steps. For example, resIdS1 =
   * 0x7f0c013d is followed by resIdT1 = 0x7f0c0148, so a value cannot be worked out from its
   * letter and must be read from its field.
   */
  public static final int resIdA1 = 0x7f0c0129;
  public static final int resIdB = 0x7f0c0058;
  public static final int resIdB0 = 0x7f0c00a0;
  public static final int resIdB1 = 0x7f0c012a;
  public static final int resIdC = 0x7f0c0059;
  public static final int resIdC0 = 0x7f0c00a1;
  public static final int resIdC1 = 0x7f0c012b;
  public static final int resIdD = 0x7f0c005a;
  public static final int resIdD0 = 0x7f0c00a3;
  public static final int resIdD1 = 0x7f0c012d;
  public static final int resIdE = 0x7f0c005b;
  public static final int resIdE0 = 0x7f0c00a4;
  public static final int resIdE1 = 0x7f0c012e;
  public static final int resIdF = 0x7f0c005c;
  public static final int resIdF0 = 0x7f0c00a5;
  public static final int resIdF1 = 0x7f0c012f;
  public static final int resIdG = 0x7f0c005d;
  public static final int resIdG0 = 0x7f0c00a7;
  public static final int resIdG1 = 0x7f0c0130;
  public static final int resIdH = 0x7f0c005e;
  public static final int resIdH0 = 0x7f0c00aa;
  public static final int resIdH1 = 0x7f0c0131;
  public static final int resIdI = 0x7f0c005f;
  public static final int resIdI0 = 0x7f0c00ab;
  public static final int resIdI1 = 0x7f0c0132;
  public static final int resIdJ = 0x7f0c0060;
  public static final int resIdJ0 = 0x7f0c00ad;
  public static final int resIdJ1 = 0x7f0c0133;
  public static final int resIdK = 0x7f0c0061;
  public static final int resIdK0 = 0x7f0c00ae;
  public static final int resIdK1 = 0x7f0c0134;
  public static final int resIdL = 0x7f0c0062;
  public static final int resIdL0 = 0x7f0c00af;
  public static final int resIdL1 = 0x7f0c0135;
  public static final int resIdM = 0x7f0c0063;
  public static final int resIdM0 = 0x7f0c00b2;
  public static final int resIdM1 = 0x7f0c0136;
  public static final int resIdN = 0x7f0c0064;
  public static final int resIdN0 = 0x7f0c00b3;
  public static final int resIdN1 = 0x7f0c0138;
  public static final int resIdO = 0x7f0c0065;
  public static final int resIdO0 = 0x7f0c00b5;
  public static final int resIdO1 = 0x7f0c0139;
  public static final int resIdP = 0x7f0c0067;
  public static final int resIdP0 = 0x7f0c00b6;
  public static final int resIdP1 = 0x7f0c013a;
  public static final int resIdQ = 0x7f0c0068;
  public static final int resIdQ0 = 0x7f0c00b7;
  public static final int resIdQ1 = 0x7f0c013b;
  public static final int resIdR = 0x7f0c0069;
  public static final int resIdR0 = 0x7f0c00b8;
  public static final int resIdR1 = 0x7f0c013c;
  public static final int resIdS = 0x7f0c006a;
  public static final int resIdS0 = 0x7f0c00b9;
  public static final int resIdS1 = 0x7f0c013d;
  public static final int resIdT = 0x7f0c006b;
  public static final int resIdT0 = 0x7f0c00bb;
  public static final int resIdT1 = 0x7f0c0148;
  /**
   * The bare values jump from 0x7f0c006b at resIdT to 0x7f0c0075 here, another uneven gap between
   * neighbouring letters.
   */
  public static final int resIdU = 0x7f0c0075;
  public static final int resIdU0 = 0x7f0c00bc;
  public static final int resIdU1 = 0x7f0c014c;
  public static final int resIdV = 0x7f0c0076;
  public static final int resIdV0 = 0x7f0c00bf;
  public static final int resIdV1 = 0x7f0c014e;
  public static final int resIdW = 0x7f0c0077;
  public static final int resIdW0 = 0x7f0c00c0;
  public static final int resIdW1 = 0x7f0c0150;
  public static final int resIdX = 0x7f0c0078;
  public static final int resIdX0 = 0x7f0c00c2;
  public static final int resIdX1 = 0x7f0c0151;
  public static final int resIdY = 0x7f0c0079;
  public static final int resIdY0 = 0x7f0c00c3;
  public static final int resIdY1 = 0x7f0c0155;
  public static final int resIdZ = 0x7f0c007a;
  public static final int resIdZ0 = 0x7f0c00c4;
  /**
   * resIdZ1 at 0x7f0c0156 is one below resIdLowerA2 at 0x7f0c0157, which is where the last series
   * begins.
   */
  public static final int resIdZ1 = 0x7f0c0156;
  /**
   * Lowercase series, prefixed Lower, follow the same per-letter pattern with an extra 2 suffix.
   * From lowest to highest, the ranges interleave as follows: Lower bare 0x001f to 0x0054,
   * uppercase bare 0x0055 to 0x007a, Lower0 0x007c to 0x009e, uppercase 0 0x009f to 0x00c4, Lower1
   * 0x00c5 to 0x0128, uppercase 1 0x0129 to 0x0156, and Lower2 0x0157 to 0x0192. Because these
   * ranges are disjoint and ascending, no two literals in the class are equal.
   */
  public static final int resIdLowerA = 0x7f0c001f;
  public static final int resIdLowerA0 = 0x7f0c007c;
  public static final int resIdLowerA1 = 0x7f0c00c5;
  /**
   * The 2 series exists only for lowercase letters A through O. It runs from 0x7f0c0157 here to
   * 0x7f0c0192 at resIdLowerO2, the highest literal in the class.
   */
  public static final int resIdLowerA2 = 0x7f0c0157;
  public static final int resIdLowerB = 0x7f0c0023;
  public static final int resIdLowerB0 = 0x7f0c007e;
  public static final int resIdLowerB1 = 0x7f0c00c6;
  public static final int resIdLowerB2 = 0x7f0c0158;
  public static final int resIdLowerC = 0x7f0c0024;
  public static final int resIdLowerC0 = 0x7f0c007f;
  public static final int resIdLowerC1 = 0x7f0c00c7;
  public static final int resIdLowerC2 = 0x7f0c0159;
  public static final int resIdLowerD = 0x7f0c0025;
  public static final int resIdLowerD0 = 0x7f0c0080;
  public static final int resIdLowerD1 = 0x7f0c00c8;
  public static final int resIdLowerD2 = 0x7f0c015a;
  public static final int resIdLowerE = 0x7f0c0026;
  public static final int resIdLowerE0 = 0x7f0c0081;
  public static final int resIdLowerE1 = 0x7f0c00c9;
  public static final int resIdLowerE2 = 0x7f0c015b;
  public static final int resIdLowerF = 0x7f0c0027;
  public static final int resIdLowerF0 = 0x7f0c0083;
  public static final int resIdLowerF1 = 0x7f0c00ca;
  public static final int resIdLowerF2 = 0x7f0c015c;
  public static final int resIdLowerG = 0x7f0c002a;
  public static final int resIdLowerG0 = 0x7f0c0084;
  public static final int resIdLowerG1 = 0x7f0c00d0;
  public static final int resIdLowerG2 = 0x7f0c0167;
  public static final int resIdLowerH = 0x7f0c002b;
  public static final int resIdLowerH0 = 0x7f0c0085;
  public static final int resIdLowerH1 = 0x7f0c00e2;
  public static final int resIdLowerH2 = 0x7f0c0168;
  public static final int resIdLowerI = 0x7f0c002c;
  public static final int resIdLowerI0 = 0x7f0c0086;
  public static final int resIdLowerI1 = 0x7f0c00e3;
  public static final int resIdLowerI2 = 0x7f0c018c;
  public static final int resIdLowerJ = 0x7f0c002e;
  public static final int resIdLowerJ0 = 0x7f0c0087;
  public static final int resIdLowerJ1 = 0x7f0c00e5;
  public static final int resIdLowerJ2 = 0x7f0c018d;
  public static final int resIdLowerK = 0x7f0c002f;
  public static final int resIdLowerK0 = 0x7f0c0088;
  public static final int resIdLowerK1 = 0x7f0c0106;
  public static final int resIdLowerK2 = 0x7f0c018e;
  public static final int resIdLowerL = 0x7f0c0030;
  public static final int resIdLowerL0 = 0x7f0c0089;
  public static final int resIdLowerL1 = 0x7f0c0107;
  public static final int resIdLowerL2 = 0x7f0c018f;
  public static final int resIdLowerM = 0x7f0c0031;
  public static final int resIdLowerM0 = 0x7f0c008a;
  public static final int resIdLowerM1 = 0x7f0c0108;
  public static final int resIdLowerM2 = 0x7f0c0190;
  public static final int resIdLowerN = 0x7f0c0032;
  public static final int resIdLowerN0 = 0x7f0c008b;
  public static final int resIdLowerN1 = 0x7f0c0109;
  public static final int resIdLowerN2 = 0x7f0c0191;
  public static final int resIdLowerO = 0x7f0c0033;
  public static final int resIdLowerO0 = 0x7f0c008c;
  public static final int resIdLowerO1 = 0x7f0c0119;
  public static final int resIdLowerO2 = 0x7f0c0192;
  /**
   * From P to Z each lowercase group stops at its 1 field, so resIdLowerO2 is the last 2 value.
   */
  public static final int resIdLowerP = 0x7f0c0037;
  public static final int resIdLowerP0 = 0x7f0c008d;
  public static final int resIdLowerP1 = 0x7f0c011c;
  public static final int resIdLowerQ = 0x7f0c003a;
  public static final int resIdLowerQ0 = 0x7f0c008e;
  public static final int resIdLowerQ1 = 0x7f0c011d;
  public static final int resIdLowerR = 0x7f0c003b;
  public static final int resIdLowerR0 = 0x7f0c008f;
  public static final int resIdLowerR1 = 0x7f0c011e;
  public static final int resIdLowerS = 0x7f0c003c;
  public static final int resIdLowerS0 = 0x7f0c0091;
  public static final int resIdLowerS1 = 0x7f0c011f;
  public static final int resIdLowerT = 0x7f0c003d;
  public static final int resIdLowerT0 = 0x7f0c0092;
  public static final int resIdLowerT1 = 0x7f0c0120;
  public static final int resIdLowerU = 0x7f0c003e;
  public static final int resIdLowerU0 = 0x7f0c0093;
  public static final int resIdLowerU1 = 0x7f0c0122;
  public static final int resIdLowerV = 0x7f0c003f;
  public static final int resIdLowerV0 = 0x7f0c0099;
  public static final int resIdLowerV1 = 0x7f0c0124;
  public static final int resIdLowerW = 0x7f0c0041;
  public static final int resIdLowerW0 = 0x7f0c009b;
  public static final int resIdLowerW1 = 0x7f0c0125;
  public static final int resIdLowerX = 0x7f0c0042;
  public static final int resIdLowerX0 = 0x7f0c009c;
  public static final int resIdLowerX1 = 0x7f0c0126;
  public static final int resIdLowerY = 0x7f0c0053;
  public static final int resIdLowerY0 = 0x7f0c009d;
  public static final int resIdLowerY1 = 0x7f0c0127;
  public static final int resIdLowerZ = 0x7f0c0054;
  public static final int resIdLowerZ0 = 0x7f0c009e;
  public static final int resIdLowerZ1 = 0x7f0c0128;

  /**
   * From here each field copies its value from the R field named on the right instead of holding a
   * literal. These fields are sorted by name in ASCII order, so capitalised names come first and
   * an underscore sorts between uppercase and lowercase letters. For example, detailRowThumbRight
   * comes before detail_text, which comes before details_panel.
   */
  public static final int H0 = R.layout.h0;
  /**
   * The name mentions a layout, but the value is copied from R.id rather than R.layout.
   */
  public static final int VIEW_TAG_LAYOUT_ID = R.id.view_tag_layout_id;
  public static final int actionBarCustomView = R.layout.action_bar_custom_view;
  public static final int activity_search = R.layout.activity_search;
  public static final int adListScreen = R.layout.ad_list_screen;
  public static final int appInstallLayout = R.layout.app_install_layout;
  public static final int attendeeLinkHeader = R.layout.attendee_link_header;
  public static final int attendeeLoginLayout = R.layout.attendee_login_layout;
  public static final int attendeeRow = R.layout.attendee_row;
  public static final int attendeeStreamLayout = R.layout.attendee_stream_layout;
  /**
   * background, container and content copy from R.id. The block mixes R.layout, R.id and R.color
   * sources, so check the right-hand side before passing a field to code that expects one kind.
   */
  public static final int background = R.id.background;
  public static final int badgeScannerLayout = R.layout.badge_scanner_layout;
  public static final int barItemLayout = R.layout.bar_item_layout;
  public static final int barcodeScanner = R.layout.barcode_scanner;
  public static final int captionLayout = R.layout.caption_layout;
  public static final int checkableRow = R.layout.checkable_row;
  public static final int container = R.id.container;
  public static final int content = R.id.content;
  public static final int descriptionLayout = R.layout.description_layout;
  /**
   * description_text copies an R.color entry of the same name, like the other snake_case text
   * fields in this block.
   */
  public static final int description_text = R.color.description_text;
  public static final int detailDescription = R.layout.detail_description;
  public static final int detailDescriptionEdit = R.layout.detail_description_edit;
  public static final int detailEmbeddedWebsite = R.layout.detail_embedded_website;
  public static final int detailQuestion = R.layout.detail_question;
  public static final int detailRow = R.layout.detail_row;
  public static final int detailRowEdit = R.layout.detail_row_edit;
  public static final int detailRowEmbed = R.layout.detail_row_embed;
  /**
   * Unlike detailRow, detailRowEdit and detailRowEmbed next to it, this field copies from R.id,
   * not R.layout.
   */
  public static final int detailRowThumbRight = R.id.detail_row_thumb_right;
  public static final int detail_text = R.color.detail_text;
  public static final int details_panel = R.id.details_panel;
  public static final int dialogProgress = R.layout.dialog_progress;
  public static final int dialogSendMessage = R.layout.dialog_send_message;
  public static final int dialogShare = R.layout.dialog_share;
  public static final int dialog_attendee_category = R.layout.dialog_attendee_category;
  public static final int dividerLayout = R.layout.divider_layout;
  public static final int edit_profile_footer = R.layout.edit_profile_footer;
  public static final int emptyState = R.layout.empty_state;
  public static final int eventItemLayout = R.layout.event_item_layout;
  public static final int eventRow = R.layout.event_row;
  public static final int extra_text = R.color.extra_text;
  public static final int feedbackLabel = R.layout.feedback_label;
  public static final int feedbackSubmitted = R.layout.feedback_submitted;
  public static final int feedbackYesNo = R.layout.feedback_yes_no;
  public static final int filterRow = R.layout.filter_row;
  public static final int fragmentInterstitial = R.layout.fragment_interstitial;
  public static final int fragmentMainTabs = R.layout.fragment_main_tabs;
  public static final int fragmentMap = R.layout.fragment_map;
  public static final int fragmentRolesList = R.layout.fragment_roles_list;
  public static final int fragmentScanner = R.layout.fragment_scanner;
  public static final int fragment_event_list = R.layout.fragment_event_list;
  public static final int fragment_push_inbox = R.layout.fragment_push_inbox;
  public static final int fragment_tos_terms = R.layout.fragment_tos_terms;
  public static final int hashtagSuggestionItem = R.layout.hashtag_suggestion_item;
  public static final int headerSection = R.layout.header_section;
  public static final int headerTags = R.layout.header_tags;
  public static final int holder = R.id.holder;
  public static final int image = R.id.image;
  public static final int indexRowLayout = R.layout.index_row_layout;
  public static final int info_text = R.color.info_text;
  public static final int itemCenteredLayout = R.layout.item_centered_layout;
  public static final int itemLayout = R.layout.item_layout;
  public static final int itemWideLayout = R.layout.item_wide_layout;
  public static final int likesHeader = R.layout.likes_header;
  public static final int likesItem = R.layout.likes_item;
  public static final int listRow = R.layout.list_row;
  public static final int liveStream = R.layout.live_stream;
  public static final int loader = R.layout.loader;
  public static final int loginForm = R.layout.login_form;
  /**
   * The field name differs from its source: main_text copies R.id.event_name. Searching for the
   * field name will not find the entry it refers to.
   */
  public static final int main_text = R.id.event_name;
  public static final int mapRegionRowLayout = R.layout.map_region_row_layout;
  public static final int map_subtitle = R.id.map_subtitle;
  public static final int markerInfoWindow = R.layout.marker_info_window;
  public static final int messageCard = R.layout.message_card;
  public static final int messagePostFragment = R.layout.message_post_fragment;
  public static final int messageRow = R.layout.message_row;
  public static final int passwordlessLoginDialog = R.layout.passwordless_login_dialog;
  public static final int pollRowLayout = R.layout.poll_row_layout;
  /**
   * Likewise, primary_text copies R.id.event_subtitle rather than an entry named after the field.
   */
  public static final int primary_text = R.id.event_subtitle;
  public static final int pushMenuItemLayout = R.layout.push_menu_item_layout;
  public static final int push_inbox_item = R.layout.push_inbox_item;
  public static final int qrCodeFragment = R.layout.qr_code_fragment;
  public static final int ratingBarRow = R.layout.rating_bar_row;
  /**
   * The three region fields all copy R.id entries whose names match the field names.
   */
  public static final int region_bar = R.id.region_bar;
  public static final int region_indicator = R.id.region_indicator;
  public static final int region_select_text = R.id.region_select_text;
  public static final int repliesHeader = R.layout.replies_header;
  /**
   * These four resId-prefixed fields copy R.layout entries with a res_id prefix. They are not part
   * of the literal resId series above, and their values come only from R.layout.
   */
  public static final int resIdControllerLayout = R.layout.res_id_controller_layout;
  public static final int resIdDateRangeRow = R.layout.res_id_date_range_row;
  public static final int resIdFavoriteRow = R.layout.res_id_favorite_row;
  public static final int resIdNotesRow = R.layout.res_id_notes_row;
  public static final int rowLayout = R.layout.row_layout;
  public static final int rowSubtitleLayout = R.layout.row_subtitle_layout;
  public static final int searchBarLayout = R.layout.search_bar_layout;
  /**
   * LayoutIds.searchFragment holds the same R.layout.search_fragment value in a separate field.
   * Pointing one of them at another source leaves the other unchanged.
   */
  public static final int searchFragment = R.layout.search_fragment;
  public static final int searchResultItem = R.layout.search_result_item;
  /**
   * search_bar copies R.layout, but search_bar_container on the next line copies R.id, so similar
   * names do not imply the same source.
   */
  public static final int search_bar = R.layout.search_bar;
  public static final int search_bar_container = R.id.search_bar_container;
  public static final int separator = R.id.separator;
  public static final int show_more_icon = R.id.show_more_icon;
  public static final int show_more_text = R.id.show_more_text;
  public static final int singleRowItem = R.layout.single_row_item;
  public static final int skip_button = R.id.skip_button;
  public static final int submittedRow = R.layout.submitted_row;
  /**
   * The subtitle fields come as camelCase and snake_case names that copy different R.color
   * entries. For example, subtitleTextColor copies subtitle_text_color, while subtitle_text copies
   * subtitle_text.
   */
  public static final int subtitleBackgroundColor = R.color.subtitle_background_color;
  public static final int subtitleTextColor = R.color.subtitle_text_color;
  public static final int subtitle_text = R.color.subtitle_text;
  public static final int swipeRefreshListView = R.layout.swipe_refresh_list_view;
  public static final int tabPager = R.layout.tab_pager;
  public static final int tabTitleLayout = R.layout.tab_title_layout;
  public static final int tabs_container = R.id.tabs_container;
  public static final int tagSearchFragment = R.layout.tag_search_fragment;
  public static final int textFilterView = R.layout.text_filter_view;
  public static final int textListItem = R.layout.text_list_item;
  public static final int titleRow = R.layout.title_row;
  /**
   * titleTextColor and title_text likewise copy two distinct R.color entries, title_text_color and
   * title_text.
   */
  public static final int titleTextColor = R.color.title_text_color;
  public static final int title_text = R.color.title_text;
  /**
   * This is the last field in ASCII order, so a new alias keeps the block sorted only if it is
   * inserted at its place by name.
   */
  public static final int venueFilterFragment = R.layout.venue_filter_fragment;
}
