/*
 * Holds int resource ids as static constants in the same two-part shape as ResourceIdsOne, with no
 * instances and no state that changes after class initialization. A letter-keyed table of blank
 * finals is filled with fixed numbers by one static initializer. Each letter has a base and a
 * GROUP0 id, and lower-case a through s also have a GROUP1 id. The fields after the table copy
 * drawable ids from R.drawable under names that follow the resource names, and one getter returns
 * a further drawable id on each call.
 */
package app.resources;

/**
 * The letter field names repeat those of ResourceIdsOne with different numbers, e.g. ID_A is
 * 2131230982 here against 2131099862 there. References must therefore name the class, since
 * static-importing ID_A from both classes makes the name ambiguous.
 */
public final class ResourceIdsTwo {
    /**
     * Blank final assigned in the static block, so, as in ResourceIdsOne, nothing in this table is
     * a compile-time constant. The numbers are read at run time, reading one initializes this
     * class, and none of them can serve as a switch case label.
     */
    public static final int ID_A;

    public static final int ID_A_GROUP0;

    public static final int ID_B;

    public static final int ID_B_GROUP0;

    public static final int ID_C;

    public static final int ID_C_GROUP0;

    public static final int ID_D;

    public static final int ID_D_GROUP0;

    public static final int ID_E;

    public static final int ID_E_GROUP0;

    public static final int ID_F;

    public static final int ID_F_GROUP0;

    public static final int ID_G;

    public static final int ID_G_GROUP0;

    public static final int ID_H;

    public static final int ID_H_GROUP0;

    public static final int ID_I;

    public static final int ID_I_GROUP0;

    public static final int ID_J;

    public static final int ID_J_GROUP0;

    public static final int ID_K;

    public static final int ID_K_GROUP0;

    public static final int ID_L;

    public static final int ID_L_GROUP0;

    public static final int ID_M;

    public static final int ID_M_GROUP0;

    public static final int ID_N;

    public static final int ID_N_GROUP0;

    public static final int ID_O;

    public static final int ID_O_GROUP0;

    public static final int ID_P;

    public static final int ID_P_GROUP0;

    public static final int ID_Q;

    public static final int ID_Q_GROUP0;

    public static final int ID_R;

    public static final int ID_R_GROUP0;

    public static final int ID_S;

    public static final int ID_S_GROUP0;

    public static final int ID_T;

    public static final int ID_T_GROUP0;

    public static final int ID_U;

    public static final int ID_U_GROUP0;

    public static final int ID_V;

    public static final int ID_V_GROUP0;

    public static final int ID_W;

    public static final int ID_W_GROUP0;

    public static final int ID_X;

    public static final int ID_X_GROUP0;

    public static final int ID_Y;

    public static final int ID_Y_GROUP0;

    public static final int ID_Z;

    public static final int ID_Z_GROUP0;

    /**
     * Lower-case letters a through s carry GROUP1 ids here, three fewer than in ResourceIdsOne,
     * where t, u and v also have one. Code that reads ID_LOWER_T_GROUP1 compiles only against
     * ResourceIdsOne.
     */
    public static final int ID_LOWER_A;

    public static final int ID_LOWER_A_GROUP0;

    public static final int ID_LOWER_A_GROUP1;

    public static final int ID_LOWER_B;

    public static final int ID_LOWER_B_GROUP0;

    public static final int ID_LOWER_B_GROUP1;

    public static final int ID_LOWER_C;

    public static final int ID_LOWER_C_GROUP0;

    public static final int ID_LOWER_C_GROUP1;

    public static final int ID_LOWER_D;

    public static final int ID_LOWER_D_GROUP0;

    public static final int ID_LOWER_D_GROUP1;

    public static final int ID_LOWER_E;

    public static final int ID_LOWER_E_GROUP0;

    public static final int ID_LOWER_E_GROUP1;

    public static final int ID_LOWER_F;

    public static final int ID_LOWER_F_GROUP0;

    public static final int ID_LOWER_F_GROUP1;

    public static final int ID_LOWER_G;

    public static final int ID_LOWER_G_GROUP0;

    public static final int ID_LOWER_G_GROUP1;

    public static final int ID_LOWER_H;

    public static final int ID_LOWER_H_GROUP0;

    public static final int ID_LOWER_H_GROUP1;

    public static final int ID_LOWER_I;

    public static final int ID_LOWER_I_GROUP0;

    public static final int ID_LOWER_I_GROUP1;

    public static final int ID_LOWER_J;

    public static final int ID_LOWER_J_GROUP0;

    public static final int ID_LOWER_J_GROUP1;

    public static final int ID_LOWER_K;

    public static final int ID_LOWER_K_GROUP0;

    public static final int ID_LOWER_K_GROUP1;

    public static final int ID_LOWER_L;

    public static final int ID_LOWER_L_GROUP0;

    public static final int ID_LOWER_L_GROUP1;

    public static final int ID_LOWER_M;

    public static final int ID_LOWER_M_GROUP0;

    public static final int ID_LOWER_M_GROUP1;

    public static final int ID_LOWER_N;

    public static final int ID_LOWER_N_GROUP0;

    public static final int ID_LOWER_N_GROUP1;

    public static final int ID_LOWER_O;

    public static final int ID_LOWER_O_GROUP0;

    public static final int ID_LOWER_O_GROUP1;

    public static final int ID_LOWER_P;

    public static final int ID_LOWER_P_GROUP0;

    public static final int ID_LOWER_P_GROUP1;

    public static final int ID_LOWER_Q;

    public static final int ID_LOWER_Q_GROUP0;

    public static final int ID_LOWER_Q_GROUP1;

    public static final int ID_LOWER_R;

    public static final int ID_LOWER_R_GROUP0;

    public static final int ID_LOWER_R_GROUP1;

    public static final int ID_LOWER_S;

    public static final int ID_LOWER_S_GROUP0;

    public static final int ID_LOWER_S_GROUP1;

    /**
     * From t to z each letter has only a base and a GROUP0 field.
     */
    public static final int ID_LOWER_T;

    public static final int ID_LOWER_T_GROUP0;

    public static final int ID_LOWER_U;

    public static final int ID_LOWER_U_GROUP0;

    public static final int ID_LOWER_V;

    public static final int ID_LOWER_V_GROUP0;

    public static final int ID_LOWER_W;

    public static final int ID_LOWER_W_GROUP0;

    public static final int ID_LOWER_X;

    public static final int ID_LOWER_X_GROUP0;

    public static final int ID_LOWER_Y;

    public static final int ID_LOWER_Y_GROUP0;

    public static final int ID_LOWER_Z;

    public static final int ID_LOWER_Z_GROUP0;

    static {
        // Runs once at class initialization, in this order. Each of the 123 blank finals above
        // must be assigned here exactly once, or the class won't compile.
        ID_A = 2131230982;
        ID_A_GROUP0 = 2131231166;
        ID_B = 2131230983;
        ID_B_GROUP0 = 2131231168;
        ID_C = 2131230984;
        ID_C_GROUP0 = 2131231169;
        ID_D = 2131230985;
        ID_D_GROUP0 = 2131231172;
        ID_E = 2131230986;
        ID_E_GROUP0 = 2131231176;
        // Base ids step by one from ID_A to ID_E, 2131230982 to 2131230986, then ID_F jumps to
        // 2131230991. Letter position therefore doesn't predict an id; ID_A + 5 is 2131230987,
        // which no field holds.
        ID_F = 2131230991;
        ID_F_GROUP0 = 2131231207;
        ID_G = 2131230999;
        ID_G_GROUP0 = 2131231208;
        ID_H = 2131231009;
        ID_H_GROUP0 = 2131231212;
        ID_I = 2131231011;
        ID_I_GROUP0 = 2131231215;
        ID_J = 2131231012;
        ID_J_GROUP0 = 2131231219;
        ID_K = 2131231019;
        ID_K_GROUP0 = 2131231259;
        ID_L = 2131231020;
        ID_L_GROUP0 = 2131231260;
        ID_M = 2131231032;
        ID_M_GROUP0 = 2131231261;
        ID_N = 2131231034;
        ID_N_GROUP0 = 2131231276;
        ID_O = 2131231035;
        ID_O_GROUP0 = 2131231302;
        ID_P = 2131231038;
        ID_P_GROUP0 = 2131231359;
        ID_Q = 2131231040;
        ID_Q_GROUP0 = 2131231368;
        ID_R = 2131231041;
        ID_R_GROUP0 = 2131231375;
        ID_S = 2131231044;
        ID_S_GROUP0 = 2131231377;
        ID_T = 2131231046;
        ID_T_GROUP0 = 2131231378;
        ID_U = 2131231052;
        ID_U_GROUP0 = 2131231379;
        ID_V = 2131231053;
        ID_V_GROUP0 = 2131231380;
        ID_W = 2131231054;
        ID_W_GROUP0 = 2131231382;
        ID_X = 2131231058;
        ID_X_GROUP0 = 2131231384;
        ID_Y = 2131231059;
        ID_Y_GROUP0 = 2131231386;
        // ID_Z at 2131231062 is the top of the upper-case base run; the lower-case GROUP0 run
        // starts one above it.
        ID_Z = 2131231062;
        ID_Z_GROUP0 = 2131231389;
        // Lower-case bases run from 2131230841 to 2131230980, below ID_A at 2131230982; 2131230981
        // falls between the two runs and no field holds it.
        ID_LOWER_A = 2131230841;
        // The ranges stack as in ResourceIdsOne: lower-case bases, then upper-case bases, then
        // lower-case GROUP0 up to 2131231157, upper-case GROUP0 from 2131231166, and GROUP1 from
        // 2131231390, one above ID_Z_GROUP0. Each run increases and the runs don't overlap, so
        // every number in the block is distinct.
        ID_LOWER_A_GROUP0 = 2131231063;
        ID_LOWER_A_GROUP1 = 2131231390;
        ID_LOWER_B = 2131230842;
        ID_LOWER_B_GROUP0 = 2131231064;
        ID_LOWER_B_GROUP1 = 2131231409;
        ID_LOWER_C = 2131230844;
        ID_LOWER_C_GROUP0 = 2131231065;
        ID_LOWER_C_GROUP1 = 2131231414;
        ID_LOWER_D = 2131230848;
        ID_LOWER_D_GROUP0 = 2131231066;
        ID_LOWER_D_GROUP1 = 2131231428;
        ID_LOWER_E = 2131230857;
        ID_LOWER_E_GROUP0 = 2131231067;
        ID_LOWER_E_GROUP1 = 2131231430;
        ID_LOWER_F = 2131230867;
        ID_LOWER_F_GROUP0 = 2131231069;
        ID_LOWER_F_GROUP1 = 2131231443;
        ID_LOWER_G = 2131230875;
        ID_LOWER_G_GROUP0 = 2131231070;
        ID_LOWER_G_GROUP1 = 2131231444;
        ID_LOWER_H = 2131230878;
        ID_LOWER_H_GROUP0 = 2131231082;
        ID_LOWER_H_GROUP1 = 2131231445;
        ID_LOWER_I = 2131230883;
        ID_LOWER_I_GROUP0 = 2131231093;
        ID_LOWER_I_GROUP1 = 2131231446;
        ID_LOWER_J = 2131230888;
        ID_LOWER_J_GROUP0 = 2131231104;
        ID_LOWER_J_GROUP1 = 2131231447;
        ID_LOWER_K = 2131230889;
        ID_LOWER_K_GROUP0 = 2131231108;
        ID_LOWER_K_GROUP1 = 2131231456;
        ID_LOWER_L = 2131230890;
        ID_LOWER_L_GROUP0 = 2131231109;
        ID_LOWER_L_GROUP1 = 2131231457;
        ID_LOWER_M = 2131230891;
        ID_LOWER_M_GROUP0 = 2131231122;
        ID_LOWER_M_GROUP1 = 2131231458;
        ID_LOWER_N = 2131230892;
        ID_LOWER_N_GROUP0 = 2131231123;
        ID_LOWER_N_GROUP1 = 2131231466;
        ID_LOWER_O = 2131230897;
        ID_LOWER_O_GROUP0 = 2131231125;
        // GROUP1 jumps from 2131231466 for n to 2131231500 for o, a step of 34 and the widest in
        // that run.
        ID_LOWER_O_GROUP1 = 2131231500;
        ID_LOWER_P = 2131230907;
        ID_LOWER_P_GROUP0 = 2131231129;
        ID_LOWER_P_GROUP1 = 2131231501;
        ID_LOWER_Q = 2131230912;
        ID_LOWER_Q_GROUP0 = 2131231130;
        ID_LOWER_Q_GROUP1 = 2131231502;
        ID_LOWER_R = 2131230913;
        ID_LOWER_R_GROUP0 = 2131231134;
        ID_LOWER_R_GROUP1 = 2131231503;
        ID_LOWER_S = 2131230938;
        ID_LOWER_S_GROUP0 = 2131231135;
        ID_LOWER_S_GROUP1 = 2131231512;
        // ID_LOWER_T is the first lower-case letter assigned without a GROUP1 value.
        ID_LOWER_T = 2131230955;
        ID_LOWER_T_GROUP0 = 2131231138;
        ID_LOWER_U = 2131230959;
        ID_LOWER_U_GROUP0 = 2131231145;
        ID_LOWER_V = 2131230960;
        ID_LOWER_V_GROUP0 = 2131231149;
        ID_LOWER_W = 2131230962;
        ID_LOWER_W_GROUP0 = 2131231150;
        ID_LOWER_X = 2131230967;
        ID_LOWER_X_GROUP0 = 2131231152;
        ID_LOWER_Y = 2131230976;
        ID_LOWER_Y_GROUP0 = 2131231153;
        ID_LOWER_Z = 2131230980;
        ID_LOWER_Z_GROUP0 = 2131231157;
    }

  /**
   * From here the fields copy entries from R.drawable, resolved through the same unimported R of
   * this package. Names follow the resource name: ADD_FAVORITE and REMOVE_FAVORITE are
   * upper-cased, and the rest are in camel or snake case.
   */
  public static final int ADD_FAVORITE = R.drawable.add_favorite;
  public static final int G0 = R.drawable.g0;
  public static final int H = R.drawable.h;
  public static final int REMOVE_FAVORITE = R.drawable.remove_favorite;
  public static final int U = R.drawable.u;
  public static final int V = R.drawable.v;
  public static final int W = R.drawable.w;
  public static final int X = R.drawable.x;
  public static final int Y = R.drawable.y;
  public static final int about_logo = R.drawable.about_logo;
  public static final int accentDrawable = R.drawable.accent_drawable;
  public static final int answersPendingIcon = R.drawable.answers_pending_icon;
  public static final int answersSentIcon = R.drawable.answers_sent_icon;
  public static final int badgeIcon = R.drawable.badge_icon;
  public static final int beaconIcon = R.drawable.beacon_icon;
  public static final int buttonBackground = R.drawable.button_background;
  public static final int composeIcon = R.drawable.compose_icon;
  public static final int content_background = R.drawable.content_background;
  public static final int currentMarker = R.drawable.current_marker;
  public static final int debugBadge = R.drawable.debug_badge;
  public static final int defaultLogo = R.drawable.default_logo;
  public static final int defaultVenuePin = R.drawable.default_venue_pin;
  public static final int dialogIcon = R.drawable.dialog_icon;
  public static final int dividerDrawable = R.drawable.divider_drawable;
  public static final int drawableEvenRow = R.drawable.drawable_even_row;
  public static final int drawableOddRow = R.drawable.drawable_odd_row;
  public static final int emptyAttendees = R.drawable.empty_attendees;
  public static final int emptyListIcon = R.drawable.empty_list_icon;
  public static final int emptyStateIcon = R.drawable.empty_state_icon;
  public static final int empty_search = R.drawable.empty_search;
  public static final int eventIcon = R.drawable.event_icon;
  public static final int favoriteInfoIcon = R.drawable.favorite_info_icon;
  public static final int filterCheckbox = R.drawable.filter_checkbox;
  public static final int i = R.drawable.i;
  /**
   * icFavoriteDefault and the three rank fields copy four separate drawables, ic_favorite_default
   * and ic_favorite_rank1 through rank3.
   */
  public static final int icFavoriteDefault = R.drawable.ic_favorite_default;
  public static final int icFavoriteRank1 = R.drawable.ic_favorite_rank1;
  public static final int icFavoriteRank2 = R.drawable.ic_favorite_rank2;
  public static final int icFavoriteRank3 = R.drawable.ic_favorite_rank3;
  public static final int icNotificationError = R.drawable.ic_notification_error;
  public static final int icNotificationLarge = R.drawable.ic_notification_large;
  public static final int icNotificationSmall = R.drawable.ic_notification_small;
  public static final int icPause = R.drawable.ic_pause;
  public static final int icPlay = R.drawable.ic_play;
  public static final int icSeekBackward = R.drawable.ic_seek_backward;
  public static final int icSeekForward = R.drawable.ic_seek_forward;
  /**
   * ic_collapse and iconCollapse, like ic_expand and iconExpand, copy differently named drawables,
   * so each pair holds two entries rather than one id under two names.
   */
  public static final int ic_collapse = R.drawable.ic_collapse;
  public static final int ic_empty_events = R.drawable.ic_empty_events;
  public static final int ic_expand = R.drawable.ic_expand;
  public static final int iconCollapse = R.drawable.icon_collapse;
  public static final int iconExpand = R.drawable.icon_expand;
  public static final int infoIcon = R.drawable.info_icon;
  public static final int likedIcon = R.drawable.liked_icon;
  public static final int link_icon = R.drawable.link_icon;
  public static final int mapIcon = R.drawable.map_icon;
  public static final int map_region_indicator = R.drawable.map_region_indicator;
  public static final int menuIcon = R.drawable.menu_icon;
  public static final int messagesPlaceholder = R.drawable.messages_placeholder;
  public static final int moderatorAvatar = R.drawable.moderator_avatar;
  public static final int notLikedIcon = R.drawable.not_liked_icon;
  /**
   * pauseIconRes and playIconRes copy pause_icon_res and play_icon_res, which are entries separate
   * from ic_pause and ic_play above.
   */
  public static final int pauseIconRes = R.drawable.pause_icon_res;
  public static final int placeholderAttendee = R.drawable.placeholder_attendee;
  public static final int placeholderEvent = R.drawable.placeholder_event;
  public static final int placeholderGeneric = R.drawable.placeholder_generic;
  public static final int placeholderIndex = R.drawable.placeholder_index;
  public static final int placeholderVenue = R.drawable.placeholder_venue;
  public static final int playIconRes = R.drawable.play_icon_res;
  public static final int pollsPlaceholder = R.drawable.polls_placeholder;
  public static final int primaryNotificationRes = R.drawable.primary_notification_res;
  public static final int r = R.drawable.r;
  public static final int radioButtonDrawable = R.drawable.radio_button_drawable;
  public static final int refresh = R.drawable.refresh;
  public static final int reminderNotificationIcon = R.drawable.reminder_notification_icon;
  public static final int secondaryNotificationRes = R.drawable.secondary_notification_res;
  public static final int settings_icon = R.drawable.settings_icon;
  public static final int shareIcon = R.drawable.share_icon;
  public static final int sideIcon = R.drawable.side_icon;
  public static final int social_image_placeholder = R.drawable.social_image_placeholder;
  public static final int streamIcon = R.drawable.stream_icon;
  /**
   * tabBackground reads R.drawable.tab_background, whereas ResourceIdsOne.tab_background reads
   * R.color.tab_background. Despite the shared resource name, one is a drawable entry and the
   * other a color entry.
   */
  public static final int tabBackground = R.drawable.tab_background;
  public static final int tagBackground = R.drawable.tag_background;
  public static final int tagCountBackground = R.drawable.tag_count_background;
  public static final int tickIcon = R.drawable.tick_icon;
  public static final int userPin = R.drawable.user_pin;
  /**
   * selectAllIcon sits after userPin, outside the alphabetical order of the list. Field order here
   * changes nothing, since each value comes from its own R.drawable entry.
   */
  public static final int selectAllIcon = R.drawable.select_all_icon;
  public static final int venueListIcon = R.drawable.venue_list_icon;
  public static final int viewInBrowserIcon = R.drawable.view_in_browser_icon;

  /** The header icon of a list shown without a category. */
  public static int defaultIcon() {
    // Returns R.drawable.default_category_icon on every call. No field in this list holds that
    // entry, and defaultLogo and defaultVenuePin copy different drawables.
    return R.drawable.default_category_icon;
  }
}
