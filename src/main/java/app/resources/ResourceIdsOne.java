/*
 * Holds int resource ids as static constants for other classes to read, with no instances and no
 * state that changes after class initialization. The first part is a letter-keyed table of blank
 * finals, ID_A through ID_LOWER_Z, whose fixed numbers are all assigned in one static initializer.
 * Each letter has a base id and a GROUP0 id, and lower-case a through v also carry a GROUP1 id.
 * The second part copies color ids from R.color into fields named after those resources, and one
 * getter returns a further color id on each call.
 */
package app.resources;

/**
 * Declared final with only static members, so it works as a namespace. Code must refer to the ids
 * as ResourceIdsOne.ID_A and so on, because ResourceIdsTwo declares the same letter field names
 * with different numbers.
 */
public final class ResourceIdsOne {
    /**
     * Declared without an initializer and assigned in the static block below, so neither ID_A nor
     * any other field in this table is a compile-time constant. Other classes read the number at
     * run time instead of inlining it, the first read initializes this class, and none of these
     * fields can be used as a case label in a switch.
     */
    public static final int ID_A;

    /**
     * GROUP0 partners each letter's base id, and for every letter the GROUP0 number is larger than
     * the base, e.g. ID_A 2131099862 against ID_A_GROUP0 2131100604.
     */
    public static final int ID_A_GROUP0;

    /**
     * Base ids are not evenly spaced: ID_B is 2131099863, one above ID_A, but ID_C jumps to
     * 2131099866. An id therefore can't be computed as ID_A plus a letter offset; ID_A + 2 gives
     * 2131099864, which no field here holds.
     */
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

    /**
     * ID_Z, at 2131100007, is the largest upper-case base id; the lower-case GROUP0 ids start one
     * above it at 2131100008, so the two ranges touch without overlapping.
     */
    public static final int ID_Z;

    public static final int ID_Z_GROUP0;

    /**
     * Lower-case letters a through v have three ids each, base, GROUP0 and GROUP1, while w through
     * z have no GROUP1 field.
     */
    public static final int ID_LOWER_A;

    public static final int ID_LOWER_A_GROUP0;

    /**
     * GROUP1 ids form the highest range of the table, from 2131100733 for this field up to
     * 2131100844 for ID_LOWER_V_GROUP1, all above every GROUP0 id.
     */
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

    public static final int ID_LOWER_T;

    public static final int ID_LOWER_T_GROUP0;

    public static final int ID_LOWER_T_GROUP1;

    public static final int ID_LOWER_U;

    public static final int ID_LOWER_U_GROUP0;

    public static final int ID_LOWER_U_GROUP1;

    public static final int ID_LOWER_V;

    public static final int ID_LOWER_V_GROUP0;

    public static final int ID_LOWER_V_GROUP1;

    /**
     * From here to ID_LOWER_Z each letter has only a base and a GROUP0 field.
     */
    public static final int ID_LOWER_W;

    public static final int ID_LOWER_W_GROUP0;

    public static final int ID_LOWER_X;

    public static final int ID_LOWER_X_GROUP0;

    public static final int ID_LOWER_Y;

    public static final int ID_LOWER_Y_GROUP0;

    public static final int ID_LOWER_Z;

    public static final int ID_LOWER_Z_GROUP0;

    static {
        // Assignments run once, in this textual order, when the class is initialized. Java
        // requires each blank static final above to be assigned exactly once by the end of this
        // block, so adding a field without a line here, or assigning one twice, fails to compile.
        ID_A = 2131099862;
        ID_A_GROUP0 = 2131100604;
        ID_B = 2131099863;
        ID_B_GROUP0 = 2131100605;
        ID_C = 2131099866;
        ID_C_GROUP0 = 2131100610;
        ID_D = 2131099867;
        ID_D_GROUP0 = 2131100612;
        ID_E = 2131099868;
        ID_E_GROUP0 = 2131100613;
        ID_F = 2131099902;
        ID_F_GROUP0 = 2131100614;
        ID_G = 2131099913;
        ID_G_GROUP0 = 2131100615;
        ID_H = 2131099918;
        ID_H_GROUP0 = 2131100616;
        ID_I = 2131099953;
        ID_I_GROUP0 = 2131100617;
        ID_J = 2131099965;
        ID_J_GROUP0 = 2131100637;
        ID_K = 2131099967;
        ID_K_GROUP0 = 2131100638;
        ID_L = 2131099971;
        ID_L_GROUP0 = 2131100639;
        ID_M = 2131099972;
        ID_M_GROUP0 = 2131100646;
        ID_N = 2131099973;
        ID_N_GROUP0 = 2131100647;
        ID_O = 2131099974;
        ID_O_GROUP0 = 2131100651;
        ID_P = 2131099978;
        ID_P_GROUP0 = 2131100652;
        ID_Q = 2131099979;
        ID_Q_GROUP0 = 2131100653;
        ID_R = 2131099984;
        ID_R_GROUP0 = 2131100661;
        ID_S = 2131099986;
        ID_S_GROUP0 = 2131100662;
        ID_T = 2131099987;
        ID_T_GROUP0 = 2131100663;
        ID_U = 2131099988;
        ID_U_GROUP0 = 2131100664;
        ID_V = 2131099989;
        ID_V_GROUP0 = 2131100715;
        ID_W = 2131099990;
        ID_W_GROUP0 = 2131100716;
        ID_X = 2131100001;
        ID_X_GROUP0 = 2131100717;
        ID_Y = 2131100003;
        ID_Y_GROUP0 = 2131100728;
        ID_Z = 2131100007;
        ID_Z_GROUP0 = 2131100731;
        // Lower-case base ids run from 2131099675 up to 2131099861 for ID_LOWER_Z, one below ID_A.
        // They sit entirely beneath the upper-case bases even though they are assigned after them.
        ID_LOWER_A = 2131099675;
        // Lower-case GROUP0 ids run from 2131100008, one above ID_Z, to 2131100603, one below
        // ID_A_GROUP0. The order is lower-case bases, upper-case bases, lower-case GROUP0,
        // upper-case GROUP0, then GROUP1, and each run strictly increases, so no two of the 126
        // numbers in this block are equal.
        ID_LOWER_A_GROUP0 = 2131100008;
        ID_LOWER_A_GROUP1 = 2131100733;
        ID_LOWER_B = 2131099678;
        ID_LOWER_B_GROUP0 = 2131100013;
        ID_LOWER_B_GROUP1 = 2131100749;
        ID_LOWER_C = 2131099685;
        ID_LOWER_C_GROUP0 = 2131100020;
        ID_LOWER_C_GROUP1 = 2131100764;
        ID_LOWER_D = 2131099686;
        ID_LOWER_D_GROUP0 = 2131100026;
        ID_LOWER_D_GROUP1 = 2131100784;
        ID_LOWER_E = 2131099687;
        ID_LOWER_E_GROUP0 = 2131100027;
        ID_LOWER_E_GROUP1 = 2131100786;
        ID_LOWER_F = 2131099688;
        ID_LOWER_F_GROUP0 = 2131100028;
        ID_LOWER_F_GROUP1 = 2131100787;
        ID_LOWER_G = 2131099715;
        ID_LOWER_G_GROUP0 = 2131100029;
        ID_LOWER_G_GROUP1 = 2131100788;
        ID_LOWER_H = 2131099740;
        ID_LOWER_H_GROUP0 = 2131100030;
        ID_LOWER_H_GROUP1 = 2131100789;
        ID_LOWER_I = 2131099742;
        ID_LOWER_I_GROUP0 = 2131100031;
        ID_LOWER_I_GROUP1 = 2131100790;
        ID_LOWER_J = 2131099747;
        ID_LOWER_J_GROUP0 = 2131100034;
        ID_LOWER_J_GROUP1 = 2131100791;
        ID_LOWER_K = 2131099748;
        ID_LOWER_K_GROUP0 = 2131100035;
        ID_LOWER_K_GROUP1 = 2131100795;
        ID_LOWER_L = 2131099749;
        // Between ID_LOWER_K_GROUP0 at 2131100035 and this value at 2131100510, the lower-case
        // GROUP0 run skips 475 numbers, the widest step in that run.
        ID_LOWER_L_GROUP0 = 2131100510;
        ID_LOWER_L_GROUP1 = 2131100796;
        ID_LOWER_M = 2131099760;
        ID_LOWER_M_GROUP0 = 2131100512;
        ID_LOWER_M_GROUP1 = 2131100797;
        ID_LOWER_N = 2131099761;
        ID_LOWER_N_GROUP0 = 2131100531;
        ID_LOWER_N_GROUP1 = 2131100819;
        ID_LOWER_O = 2131099779;
        ID_LOWER_O_GROUP0 = 2131100532;
        ID_LOWER_O_GROUP1 = 2131100820;
        ID_LOWER_P = 2131099801;
        ID_LOWER_P_GROUP0 = 2131100535;
        ID_LOWER_P_GROUP1 = 2131100821;
        ID_LOWER_Q = 2131099803;
        ID_LOWER_Q_GROUP0 = 2131100536;
        ID_LOWER_Q_GROUP1 = 2131100822;
        ID_LOWER_R = 2131099804;
        ID_LOWER_R_GROUP0 = 2131100537;
        ID_LOWER_R_GROUP1 = 2131100823;
        ID_LOWER_S = 2131099810;
        ID_LOWER_S_GROUP0 = 2131100538;
        ID_LOWER_S_GROUP1 = 2131100828;
        ID_LOWER_T = 2131099854;
        ID_LOWER_T_GROUP0 = 2131100539;
        ID_LOWER_T_GROUP1 = 2131100829;
        ID_LOWER_U = 2131099855;
        ID_LOWER_U_GROUP0 = 2131100540;
        ID_LOWER_U_GROUP1 = 2131100843;
        ID_LOWER_V = 2131099857;
        ID_LOWER_V_GROUP0 = 2131100541;
        ID_LOWER_V_GROUP1 = 2131100844;
        ID_LOWER_W = 2131099858;
        ID_LOWER_W_GROUP0 = 2131100542;
        ID_LOWER_X = 2131099859;
        ID_LOWER_X_GROUP0 = 2131100543;
        ID_LOWER_Y = 2131099860;
        ID_LOWER_Y_GROUP0 = 2131100602;
        ID_LOWER_Z = 2131099861;
        ID_LOWER_Z_GROUP0 = 2131100603;
    }

  /**
   * From here the fields are initialized inline from R.color rather than from numbers in the
   * static block. R is named without an import, so it resolves to a class in this package. Each
   * field copies the R.color entry whose name is the field name in lower case with underscores
   * before inner capitals, e.g. accentColor from accent_color and B0 from b0.
   */
  public static final int B0 = R.color.b0;
  public static final int C0 = R.color.c0;
  public static final int F0 = R.color.f0;
  public static final int accentColor = R.color.accent_color;
  public static final int actionBarIconColor = R.color.action_bar_icon_color;
  public static final int actionLinksBackground = R.color.action_links_background;
  public static final int background = R.color.background;
  public static final int bannerBackground = R.color.banner_background;
  public static final int barItemColor = R.color.bar_item_color;
  public static final int buttonText = R.color.button_text;
  public static final int captionText = R.color.caption_text;
  public static final int cardBackground = R.color.card_background;
  public static final int chevron = R.color.chevron;
  public static final int colorAttr = R.color.color_attr;
  public static final int colorDrawerText = R.color.color_drawer_text;
  public static final int composeColor = R.color.compose_color;
  /**
   * Snake-case names such as custom_tab_toolbar_color keep the resource name unchanged; both
   * naming styles occur in this list and neither affects the value.
   */
  public static final int custom_tab_toolbar_color = R.color.custom_tab_toolbar_color;
  /**
   * d, like q and s further down, copies the R.color entry of the same name.
   */
  public static final int d = R.color.d;
  public static final int dateBackground = R.color.date_background;
  public static final int defaultSeparatorColor = R.color.default_separator_color;
  public static final int descriptionBackground = R.color.description_background;
  public static final int detail_header_background = R.color.detail_header_background;
  public static final int detail_header_text = R.color.detail_header_text;
  public static final int divider = R.color.divider;
  public static final int dividerColor = R.color.divider_color;
  public static final int drawableDrawerBackground = R.color.drawable_drawer_background;
  public static final int drawableDrawerFooterBackground = R.color.drawable_drawer_footer_background;
  public static final int drawablePidBackground = R.color.drawable_pid_background;
  public static final int edit_profile_button_background = R.color.edit_profile_button_background;
  public static final int edit_profile_button_text = R.color.edit_profile_button_text;
  public static final int fabBackgroundColor = R.color.fab_background_color;
  public static final int fabRippleColor = R.color.fab_ripple_color;
  public static final int fragmentBackgroundColor = R.color.fragment_background_color;
  public static final int groupBackground = R.color.group_background;
  public static final int hashtagColor = R.color.hashtag_color;
  public static final int headerPrimary = R.color.header_primary;
  public static final int headerSecondary = R.color.header_secondary;
  public static final int highlightedRowBackground = R.color.highlighted_row_background;
  public static final int iconTint = R.color.icon_tint;
  public static final int inbox_background = R.color.inbox_background;
  /**
   * interstitialSkipBackground and interstitial_skip_background both copy
   * R.color.interstitial_skip_background, so they hold the same id. interstitialSkipTextColor and
   * interstitial_skip_text, by contrast, copy two different entries.
   */
  public static final int interstitialSkipBackground = R.color.interstitial_skip_background;
  public static final int interstitialSkipTextColor = R.color.interstitial_skip_text_color;
  public static final int interstitial_skip_background = R.color.interstitial_skip_background;
  public static final int interstitial_skip_text = R.color.interstitial_skip_text;
  public static final int itemText = R.color.item_text;
  public static final int listBackgroundColor = R.color.list_background_color;
  public static final int listCacheColorHint = R.color.list_cache_color_hint;
  public static final int loginAccentColor = R.color.login_accent_color;
  public static final int loginBackgroundColor = R.color.login_background_color;
  public static final int loginDividerColor = R.color.login_divider_color;
  public static final int loginErrorColor = R.color.login_error_color;
  public static final int loginHintColor = R.color.login_hint_color;
  public static final int loginLinkColor = R.color.login_link_color;
  public static final int loginSecondaryColor = R.color.login_secondary_color;
  public static final int loginTextColor = R.color.login_text_color;
  public static final int mapIconTint = R.color.map_icon_tint;
  public static final int map_region_text = R.color.map_region_text;
  public static final int map_subtitle_text = R.color.map_subtitle_text;
  public static final int menuDivider = R.color.menu_divider;
  public static final int menuHeaderTextColor = R.color.menu_header_text_color;
  public static final int menuIconTint = R.color.menu_icon_tint;
  public static final int menuItemText = R.color.menu_item_text;
  public static final int menuTextColor = R.color.menu_text_color;
  public static final int messageTextColor = R.color.message_text_color;
  public static final int messageTitleColor = R.color.message_title_color;
  public static final int noticeColor = R.color.notice_color;
  public static final int optionTextColor = R.color.option_text_color;
  public static final int past_event_text = R.color.past_event_text;
  public static final int pinnedBackground = R.color.pinned_background;
  public static final int primary_text = R.color.primary_text;
  public static final int q = R.color.q;
  /**
   * The resId fields copy entries whose names begin with res_id, e.g. resIdE and resIdG map to
   * res_id_e and res_id_g.
   */
  public static final int resIdButtonActiveBackground = R.color.res_id_button_active_background;
  public static final int resIdButtonBackground = R.color.res_id_button_background;
  public static final int resIdButtonTextColor = R.color.res_id_button_text_color;
  public static final int resIdControllerBackground = R.color.res_id_controller_background;
  public static final int resIdE = R.color.res_id_e;
  public static final int resIdG = R.color.res_id_g;
  public static final int rowBackgroundColor = R.color.row_background_color;
  public static final int row_primary_text = R.color.row_primary_text;
  public static final int row_primary_text_tinted = R.color.row_primary_text_tinted;
  public static final int row_secondary_text = R.color.row_secondary_text;
  public static final int row_secondary_text_tinted = R.color.row_secondary_text_tinted;
  public static final int row_separator = R.color.row_separator;
  public static final int s = R.color.s;
  public static final int secondary_text = R.color.secondary_text;
  public static final int showMoreText = R.color.show_more_text;
  public static final int siblingBackground = R.color.sibling_background;
  public static final int subtitleColor = R.color.subtitle_color;
  public static final int tabTextColor = R.color.tab_text_color;
  public static final int tab_background = R.color.tab_background;
  /**
   * tab_background and its default, pressed and selected variants are four separate R.color
   * entries, each copied into its own field.
   */
  public static final int tab_background_default = R.color.tab_background_default;
  public static final int tab_background_pressed = R.color.tab_background_pressed;
  public static final int tab_background_selected = R.color.tab_background_selected;
  public static final int tab_divider = R.color.tab_divider;
  public static final int tab_indicator = R.color.tab_indicator;
  public static final int tab_text = R.color.tab_text;
  public static final int tab_text_selected = R.color.tab_text_selected;
  public static final int tagCountTextColor = R.color.tag_count_text_color;
  public static final int titleColor = R.color.title_color;
  public static final int toolbarColor = R.color.toolbar_color;
  public static final int toolbarTextColor = R.color.toolbar_text_color;
  public static final int topFilterColor = R.color.top_filter_color;
  /**
   * webViewBackground is the last field of the list; the getter below is the only member here that
   * reads R at call time rather than at class initialization.
   */
  public static final int webViewBackground = R.color.web_view_background;

  /** The screens' background colour (the getter form the list screens call). */
  public static int backgroundColor() {
    // Each call returns R.color.background_color, a different entry from the one the background
    // field holds (R.color.background), so the two are not interchangeable.
    return R.color.background_color;
  }
}
