/*
 * Maps named app options onto configuration keys, most public static methods reading one key
 * through Settings and returning it as a boolean, number, string, string array, JSON value or
 * Class. Nearly every lookup pairs the key with a fallback: a constant, a caller's argument, an
 * app resource reached through Controller's application context, or another option from this
 * class. That last kind builds chains, so a narrow option (a per-page thumbnail flag) inherits
 * from a broader one until it is set itself. A few methods do more than one lookup: parsing a
 * comma list of ids, combining two time flags, building a key from an argument, or aliasing
 * privacy-screen section names onto settings flags.
 */
package app.config2;

import android.text.TextUtils;

import com.pritelor.multievent.view.MEGActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.BooleanResources;
import app.resources.IntegerResources;
import app.resources.Settings;
import app.resources.StringIds;

import app.util.AppUtils;
import app.util.HashUtil;

/**
 * Holds no fields and caches nothing, so every getter goes back to Settings, or to app resources,
 * on each call.
 */
public class AppConfig {

    /**
     * Java evaluates isShowEventRowThumbnail() before this lookup, so both keys are read on every
     * call. With neither set the result is true; with only CONFIG_show_event_row_thumbnail false
     * it is false; an explicit index-details value wins over both.
     */
    public static boolean isIndexDetailsShowEventRowThumbnail() {
        return Settings.getBoolean4("CONFIG_index_details_show_event_row_thumbnail", isShowEventRowThumbnail());
    }

    /**
     * @return list of positive event ids injected into feedback favorites.
     */
    public static List<Long> getFeedbackInjectedFavoriteIds() {
        // An unset key gives the empty fallback, and the method then returns a new empty list,
        // never null.
        String commaSeparatedString = Settings.getString4("CONFIG_event_feedback_injected_favorites", "");
        List<Long> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(commaSeparatedString)) {
            // String.split drops trailing empty pieces, so "5,9," yields two pieces, while an
            // inner ",," yields an empty piece that the check below skips.
            String[] strIds = commaSeparatedString.split(",");
            for (String s : strIds) {
                if (!TextUtils.isEmpty(s)) {
                    // Worked trace for "12,,-4,0,12": the empty piece is skipped, -4 and 0 fail
                    // the positive test, and both 12s are added in input order, giving [12, 12],
                    // since no duplicate check is made.
                    Long id = HashUtil.parseLongOrDefault(s, null);
                    // The null test must come first because id > 0 unboxes the Long, which throws
                    // on null.
                    if (id != null && id > 0) {
                        ids.add(id);
                    }
                }
            }
        }

        return ids;
    }

    /**
     * Same chain as the index-details flag: unset, it takes CONFIG_show_event_row_thumbnail, which
     * is itself true when unset.
     */
    public static boolean isVenueDetailsShowEventRowThumbnail() {
        return Settings.getBoolean4("CONFIG_venue_details_show_event_row_thumbnail", isShowEventRowThumbnail());
    }

    public static long getDefaultSelectionDisplayPeriodMillis() {
        int periodSeconds = Settings.getInteger("CONFIG_default_selection_display_period", -1);
        // The int seconds are widened before multiplying, so 90 gives 90000 with no int overflow;
        // the -1 default becomes -1000, not -1.
        return TimeUnit.SECONDS.toMillis(periodSeconds);
    }

    /**
     * Worked cases: with neither key set the result is FALSE || !TRUE, which is false; setting
     * CONFIG_disable_local_time_display to false alone turns it on, as does setting
     * CONFIG_show_device_time to true alone.
     */
    public static boolean isDeviceTimeDisplayed() {
        // Either shown directly (show_device_time) or by not disabling the local time display
        return Settings.getBoolean4("CONFIG_show_device_time", Boolean.FALSE)
                || !Settings.getBoolean4("CONFIG_disable_local_time_display", Boolean.TRUE);
    }

    public static boolean isAlphabeticalListHeaderEnabled() {
        return Settings.getBoolean4("CONFIG_alphabetical_list_header_enabled", Boolean.FALSE);
    }

    /**
     * Whether the favorite separator is enabled for a given page.
     * @param arrangeKey used to read CONFIG value that depends on the page
     * @return true if favorite separator is enabled
     */
    public static boolean isFavoriteSeparatorEnabledFor(String arrangeKey) {
        // The key is built by concatenation, so arrangeKey "venues" reads
        // CONFIG_enable_favorite_separator_for_venues, and a null arrangeKey becomes the text
        // "null" in the key instead of throwing.
        return Settings.getBoolean4("CONFIG_enable_favorite_separator_for_" + arrangeKey, Boolean.FALSE);
    }

    public static long getFeedbackTimeStartOffset() {
        // Unset, the offset is Long.MAX_VALUE, so any arithmetic that adds it to a time has to
        // allow for overflow.
        return Settings.getLong("CONFIG_feedback_time_start_offset", Long.MAX_VALUE);
    }

    public static String getNetworkingTabs() {
        // Returned as one unsplit string with an empty fallback, unlike getNonRegisteringRoles,
        // which is split here.
        return Settings.getString4("CONFIG_networking_tabs", "");
    }

    public static boolean isAlwaysShowPermissionsRationale() {
        // Unlike every other key in this class, this one lacks the CONFIG_ prefix, so a value
        // stored under a prefixed name is not seen.
        return Settings.getBoolean4("always_show_permissions_rationale", Boolean.FALSE);
    }

    public static int getAlphabeticalListHeaderMaxLines() {
        // The fallback is Integer.MAX_VALUE - 1, that is 2147483646, so adding one to an
        // unconfigured value still fits in an int.
        return Settings.getInteger("CONFIG_alphabetical_list_header_max_lines", Integer.MAX_VALUE - 1);
    }

    public static boolean isFavoritesNavbarExportAllEnabled() {
        return Settings.getBoolean4("CONFIG_enable_favorites_navbar_export_all", Boolean.FALSE);
    }

    /**
     * @return true if scale rating mode is enabled
     */
    public static boolean isFeedbackUseScaleRating() {
        return Settings.getBoolean4("CONFIG_feedback_use_scale_rating", Boolean.FALSE);
    }

    public static String[] getNonRegisteringRoles() {
        // Split on commas by Settings.getStringSplit; what an unset key yields is decided there,
        // not here.
        return Settings.getStringSplit("CONFIG_nonregistering_roles", ",");
    }

    public static boolean isShowAttendeeCategoryRowThumbnail() {
        return Settings.getBoolean4("CONFIG_show_attendee_category_row_thumbnail", Boolean.TRUE);
    }

    public static boolean isAlwaysHideTimezone() {
        return Settings.getBoolean4("CONFIG_always_hide_timezone", Boolean.FALSE);
    }

    /** The privacy screen's sections under the names its fragment calls. */
    public static boolean isInfoSectionEnabled() {
        // isSettingsTermsConditionsShown returns a boxed Boolean; Boolean.TRUE.equals turns a null
        // result into false, where unboxing would throw.
        return Boolean.TRUE.equals(isSettingsTermsConditionsShown());
    }

    public static boolean isAttendeeListEnabled() {
        // The attendee-list section takes its value from CONFIG_settings_show_attendee_optin,
        // which is true when unset.
        return isSettingsShowAttendeeOptin();
    }

    public static boolean isDirectoryEnabled() {
        // The directory section takes its value from the push-notification opt-in flag,
        // CONFIG_settings_show_push_notif_optin, true when unset.
        return isSettingsShowPushNotifOptin();
    }

    public static boolean isSocialEnabled() {
        // The social section takes its value from the analytics track-user-id flag, whose fallback
        // is a boolean app resource rather than a constant.
        return isSettingsShowAnalyticsTrackUserId();
    }

    public static boolean isHybridEnabled() {
        // The hybrid section follows CONFIG_enable_hybrid_time_zone_setting, false when unset.
        return isHybridTimeZoneSettingEnabled();
    }

    public static boolean isLocationEnabled() {
        // The location section follows CONFIG_settings_show_ibeacon, true when unset.
        return isSettingsShowIbeacon();
    }

    public static boolean isHybridTimeZoneSettingEnabled() {
        // Read directly here and, through isHybridEnabled, as the privacy screen's hybrid section.
        return Settings.getBoolean4("CONFIG_enable_hybrid_time_zone_setting", Boolean.FALSE);
    }

    public static boolean isFindMyLocation() {
        return Settings.getBoolean4("CONFIG_find_my_location", Boolean.TRUE);
    }

    /**
     * Tabs shown with notes: their title, sql table and entity type.
     * A built-in default is passed for when nothing is configured.
     *
     * @return JSONArray with tabs configuration
     */
    public static JSONArray getNoteTabs() {
        // The literal holds four tabs in order, Schedule, Speaker, Attendee and Venue; the type
        // codes are used as they stand. getFavTabs' fallback has no Attendee tab and adds a style
        // field.
        JSONArray tabs = Settings.getJsonArrayOr("CONFIG_note_tabs", "[{\"tab_name\":\"Schedule\",\"sql_table\":\"event\",\"type\":\"e\"},{\"tab_name\":\"Speaker\",\"sql_table\":\"event_type\",\"type\":\"et\"},{\"tab_name\":\"Attendee\",\"sql_table\":\"attendee\",\"type\":\"a\"},{\"tab_name\":\"Venue\",\"sql_table\":\"venue\",\"type\":\"v\"}]");

        return tabs;
    }

    public static boolean isShowAttendeeRowThumbnail() {
        // isShowRowThumbnailFor("attendee") reads this same key but falls back to the index-row
        // flag rather than to true.
        return Settings.getBoolean4("CONFIG_show_attendee_row_thumbnail", Boolean.TRUE);
    }

    public static int getAndroidMediaPlayerAudioBufferSegmentCount() {
        // With both buffer defaults, 32 segments of 64 KB come to 2048 KB.
        return Settings.getInteger("CONFIG_android_media_player_audio_buffer_segment_count", 32);
    }

    @Deprecated
    public static boolean isIndexSearchEnabled() {
        return Settings.getBoolean4("CONFIG_enable_index_search", Boolean.TRUE);
    }

    public static boolean isForceDetailEventView() {
        return Settings.getBoolean4("CONFIG_force_detail_event_view", Boolean.FALSE);
    }

    public static int getNumberOfTimesToPromptFromFavoriting() {
        return Settings.getInteger("CONFIG_number_of_times_to_prompt_from_favoriting", 1);
    }

    public static boolean isShowCategoryRowAllThumbnail() {
        return Settings.getBoolean4("CONFIG_show_category_row_all_thumbnail", Boolean.FALSE);
    }

    public static int getAndroidMediaPlayerAudioBufferSegmentSizeKb() {
        // Paired with the segment count above; the two defaults give 32 × 64 = 2048 KB.
        return Settings.getInteger("CONFIG_android_media_player_audio_buffer_segment_size_KB", 64);
    }

    public static boolean isLoginScannerEnabled() {
        return Settings.getBoolean4("CONFIG_enable_login_scanner", Boolean.FALSE);
    }

    public static JSONArray getGameCodeInputMethods() {
        // No fallback is passed, unlike getNoteTabs and getFavTabs, so the unset case is whatever
        // Settings.getJsonArray gives.
        return Settings.getJsonArray("CONFIG_game_code_input_methods");
    }

    public static boolean isOpenInBrowserMenuOption() {
        return Settings.getBoolean4("CONFIG_open_in_browser_menu_option", Boolean.TRUE);
    }

    public static boolean isShowCategoryRowThumbnail() {
        // Read independently of CONFIG_show_category_row_all_thumbnail; this one is true when
        // unset, the "all" one false.
        return Settings.getBoolean4("CONFIG_show_category_row_thumbnail", Boolean.TRUE);
    }

    public static int getAndroidMediaPlayerMinBufferMs() {
        // Default 2000, half the 4000 default of getAndroidMediaPlayerMinRebufferMs.
        return Settings.getInteger("CONFIG_android_media_player_min_buffer_ms", 2000);
    }

    public static boolean isQuickPlayScheduleListIconEnabled() {
        return Settings.getBoolean4("CONFIG_enable_quick_play_schedule_list_icon", Boolean.TRUE);
    }

    /**
     * @return true if feedback is enabled as an action
     */
    public static boolean isActionsFeedbackActionEnabled() {
        return Settings.getBoolean4("CONFIG_actions_feedback_action_enabled", Boolean.FALSE);
    }

    public static boolean isParticipantsAutoheaderEnabled() {
        return Settings.getBoolean4("CONFIG_participants_enable_autoheader", Boolean.TRUE);
    }

    /**
     * @param tabname inserted as X into CONFIG_show_X_row_thumbnail
     * @return true or false if thumbnail should display in rows
     */
    public static boolean isShowRowThumbnailFor(String tabname) {
        // Worked key: tabname "venue" gives CONFIG_show_venue_row_thumbnail, the same key
        // isShowVenueRowThumbnail reads; a null tabname gives CONFIG_show_null_row_thumbnail.
        String confName = "CONFIG_show_" + tabname + "_row_thumbnail";
        // The fallback is the index-row flag, not the fixed default of the matching dedicated
        // getter, so an unset key can give different answers here and there; for "meeting" the
        // dedicated getter falls back to false, this one to the index flag's true.
        return Settings.getBoolean4(confName, isShowIndexRowThumbnail());
    }

    public static int getAndroidMediaPlayerMinRebufferMs() {
        return Settings.getInteger("CONFIG_android_media_player_min_rebuffer_ms", 4000);
    }

    public static boolean isQuickPlayScheduleListPlayEnabled() {
        return Settings.getBoolean4("CONFIG_enable_quick_play_schedule_list_play", Boolean.FALSE);
    }

    public static boolean isGameSaveActionsBeforeLogin() {
        return Settings.getBoolean4("CONFIG_game_save_actions_before_login", Boolean.FALSE);
    }

    public static boolean isPasswordRecoveryEnabled() {
        return Settings.getBoolean4("CONFIG_password_recovery_enabled", Boolean.FALSE);
    }

    public static boolean isShowDetailsHeaderSubtitle() {
        return Settings.getBoolean4("CONFIG_show_details_header_subtitle", Boolean.TRUE);
    }

    public static boolean isApiAppendLang() {
        return Settings.getBoolean4("CONFIG_api_append_lang", Boolean.TRUE);
    }

    public static boolean isSearchEnabled() {
        return Settings.getBoolean4("CONFIG_enable_search", Boolean.TRUE);
    }

    public static boolean hasSideMenuAd() {
        return Settings.getBoolean4("CONFIG_has_side_menu_ad", Boolean.FALSE);
    }

    public static boolean isPasswordRecoveryOpenExternal() {
        return Settings.getBoolean4("CONFIG_password_recovery_open_external", Boolean.TRUE);
    }
    public static boolean isShowDetailsSubtitleCategories() {
        return Settings.getBoolean4("CONFIG_show_details_subtitle_categories", Boolean.TRUE);
    }

    public static String getAroundMeVenueDefaultTab() {
        // No fallback is supplied; an unset key yields whatever Settings.getStringNoDefault
        // returns. The other getStringNoDefault lookups in this class behave the same.
        return Settings.getStringNoDefault("CONFIG_around_me_venue_default_tab");
    }

    @Deprecated
    public static boolean isSearchTopFiltersEnabled() {
        return Settings.getBoolean4("CONFIG_enable_search_topfilters", Boolean.FALSE);
    }
    public static boolean isHideAnonymousStreamMessagingCheckBox() {
        return Settings.getBoolean4("CONFIG_hide_anonymous_stream_messaging_check_box", Boolean.FALSE);
    }

    public static boolean isPasswordlessLoginEnabled() {
        return Settings.getBoolean4("CONFIG_passwordless_login_enabled", Boolean.FALSE);
    }

    public static boolean isShowEventRowThumbnail() {
        // Serves as the fallback for isIndexDetailsShowEventRowThumbnail and
        // isVenueDetailsShowEventRowThumbnail, so changing this key also moves those two when they
        // are unset.
        return Settings.getBoolean4("CONFIG_show_event_row_thumbnail", Boolean.TRUE);
    }

    public static boolean isAttendeeAllowProfileUpload() {
        return Settings.getBoolean4("CONFIG_attendee_allow_profile_upload", Boolean.FALSE);
    }

    public static boolean isSubcategoryListHeadersEnabled() {
        return Settings.getBoolean4("CONFIG_enable_subcategory_list_headers", Boolean.FALSE);
    }

    public static boolean isHideZeroMinutes() {
        return Settings.getBoolean4("CONFIG_hide_zero_minutes", Boolean.FALSE);
    }

    public static boolean isPollShowVotesCount() {
        return Settings.getBoolean4("CONFIG_poll_show_votes_count", Boolean.TRUE);
    }

    public static boolean isAttendeeCategoryMandatory() {
        return Settings.getBoolean4("CONFIG_attendee_category_mandatory", Boolean.FALSE);
    }

    public static boolean isTopFilterEnabledFor(String topFilterName) {
        // The argument sits in the middle of the key: "date" reads CONFIG_enable_date_top_filter;
        // a null name reads CONFIG_enable_null_top_filter.
        return Settings.getBoolean4("CONFIG_enable_" + topFilterName + "_top_filter", Boolean.FALSE);
    }

    public static boolean isIgnoreMuteButton() {
        return Settings.getBoolean4("CONFIG_ignore_mute_button", Boolean.FALSE);
    }

    public static boolean isPollSeparateDetails() {
        return Settings.getBoolean4("CONFIG_poll_separate_details", Boolean.TRUE);
    }

    public static boolean isShowIndexRowSubtitle() {
        return Settings.getBoolean4("CONFIG_show_index_row_subtitle", Boolean.TRUE);
    }

    public static boolean isAttendeeJsonDataExtensions() {
        return Settings.getBoolean4("CONFIG_attendee_json_data_extensions", Boolean.FALSE);
    }

    public static boolean isTabletEnabled() {
        return Settings.getBoolean4("CONFIG_enable_tablet", Boolean.TRUE);
    }

    public static boolean isImageProxyLegacyEnabled() {
        return Settings.getBoolean4("CONFIG_image_proxy_legacy_enabled", Boolean.FALSE);
    }

    public static boolean isPollShowPvalue() {
        return Settings.getBoolean4("CONFIG_poll_show_pvalue", Boolean.TRUE);
    }

    public static boolean isShowIndexRowSubtitle2() {
        return Settings.getBoolean4("CONFIG_show_index_row_subtitle2", Boolean.FALSE);
    }

    public static boolean isAttendeeMultiExternalAccount() {
        return Settings.getBoolean4("CONFIG_attendee_multi_external_account", Boolean.TRUE);
    }

    @Deprecated
    public static boolean isVenueSearchEnabled() {
        return Settings.getBoolean4("CONFIG_enable_venue_search", Boolean.TRUE);
    }

    public static String getImportProfileSources() {
        // The only getStringOrStore lookup in this class, with "manual" as its fallback text.
        return Settings.getStringOrStore("CONFIG_import_profile_sources", "manual");
    }

    public static boolean isPsnCommentsAllowInvalid() {
        return Settings.getBoolean4("CONFIG_psn_comments_allow_invalid", Boolean.TRUE);
    }

    public static boolean isShowIndexRowThumbnail() {
        // Serves as the fallback for every key isShowRowThumbnailFor builds.
        return Settings.getBoolean4("CONFIG_show_index_row_thumbnail", Boolean.TRUE);
    }

    public static boolean isAttendeeMultiProfile() {
        return Settings.getBoolean4("CONFIG_attendee_multi_profile", Boolean.TRUE);
    }

    public static JSONObject getErrorMessageMapping() {
        // The fallback is a new empty JSONObject created on each call, even when the key is set,
        // because Java evaluates arguments before the call; calls do not share it.
        return Settings.getJsonObjectOr("CONFIG_error_message_mapping", new JSONObject());
    }

    public static int getIndexCategoriesLevels() {
        return Settings.getInteger("CONFIG_index_categories_levels", 1);
    }

    public static int getPsnMessageCollectionColumnsCount() {
        return Settings.getInteger("CONFIG_psn_message_collection_columns_count", 2);
    }

    public static boolean isShowMapVenueList() {
        return Settings.getBoolean4("CONFIG_show_map_venue_list", Boolean.TRUE);
    }

    public static String getAttendeeTabs() {
        // The fallback is null, unlike the empty-string fallbacks of the other tab lists, so
        // callers must check for null before using the result.
        return Settings.getString4("CONFIG_attendee_tabs", null);
    }

    public static String getEvaluationBannerLinkUrl() {
        return Settings.getStringNoDefault("CONFIG_evaluation_banner_link_url");
    }

    public static boolean isIndexCategoryCountChildrenDistinct() {
        return Settings.getBoolean4("CONFIG_index_category_count_children_distinct", Boolean.TRUE);
    }

    public static int getPsnMessageCollectionColumnsCountLandscape() {
        return Settings.getInteger("CONFIG_psn_message_collection_columns_count_landscape", 3);
    }

    public static boolean isShowMeetingRowThumbnail() {
        // isShowRowThumbnailFor("meeting") reads this key too but falls back to the index-row
        // flag, true by default, while this getter falls back to false.
        return Settings.getBoolean4("CONFIG_show_meeting_row_thumbnail", Boolean.FALSE);
    }

    public static boolean isAttendeesProfileEditingEnabled() {
        return Settings.getBoolean4("CONFIG_attendees_enable_profile_editing", Boolean.FALSE);
    }

    public static String getEvaluationBannerPictureUrl() {
        return Settings.getStringNoDefault("CONFIG_evaluation_banner_picture_url");
    }

    public static boolean isIndexCategoryShowAllInParent() {
        return Settings.getBoolean4("CONFIG_index_category_show_all_in_parent", Boolean.FALSE);
    }

    public static boolean isPsnShowAnonymousMessages() {
        return Settings.getBoolean4("CONFIG_psn_show_anonymous_messages", Boolean.FALSE);
    }

    public static boolean isShowMyProfileLogoutButton() {
        return Settings.getBoolean4("CONFIG_show_my_profile_logout_button", Boolean.FALSE);
    }

    public static boolean isAuthenticationMandatoryForDocuments() {
        return Settings.getBoolean4("CONFIG_authentication_mandatory_for_documents", Boolean.FALSE);
    }

    public static boolean isIndexScheduleSectionFallthroughToVenue() {
        return Settings.getBoolean4("CONFIG_index_schedule_section_fallthrough_to_venue", Boolean.FALSE);
    }

    public static int getQrCodeSize() {
        return Settings.getInteger("CONFIG_qr_code_size", 50);
    }

    public static boolean isShowPasswordInputText() {
        return Settings.getBoolean4("CONFIG_show_password_input_text", Boolean.FALSE);
    }

    public static boolean isAuthorizeMandatory() {
        return Settings.getBoolean4("CONFIG_authorize_mandatory", Boolean.FALSE);
    }

    public static boolean isEventListAlphaHeaderEnabled(boolean isAlphabeticalOrder) {
        // The caller's ordering is the fallback: an alphabetical list gets the header and any
        // other list does not, unless the key is set either way.
        return Settings.getBoolean4("CONFIG_event_list_enable_alpha_header", isAlphabeticalOrder);
    }

    public static boolean isIndexShowEventCount() {
        return Settings.getBoolean4("CONFIG_index_show_event_count", Boolean.TRUE);
    }

    public static boolean isRandomizeAdBannerStartingPosition() {
        return Settings.getBoolean4("CONFIG_randomize_ad_banner_starting_position", Boolean.TRUE);
    }

    public static boolean isShowPendingFeedbackFavoriteIcon() {
        return Settings.getBoolean4("CONFIG_show_pending_feedback_favorite_icon", Boolean.TRUE);
    }

    public static long getAuxAttendeesLifetime() {
        // 5 * 60 * 1000L is 300000; the L suffix makes the product a long.
        return Settings.getLong("CONFIG_aux_attendees_lifetime", 5 * 60 * 1000L);
    }

    public static boolean isEventListScrollAlphaIndexerEnabled(boolean isAlphabeticalOrder) {
        // Follows the same rule as the alpha header: the caller's ordering decides when the key is
        // unset.
        return Settings.getBoolean4("CONFIG_event_list_enable_scroll_alpha_indexer", isAlphabeticalOrder);
    }

    public static int getIndoorFootfallTrackSyncDelay() {
        return Settings.getInteger("CONFIG_indoor_footfall_track_sync_delay", 300);
    }

    public static int getRatingPromptAttempts() {
        return Settings.getInteger("CONFIG_rating_prompt_attempts", 3);
    }

    public static boolean isShowSideMenuPidIcon() {
        return Settings.getBoolean4("CONFIG_show_side_menu_pid_icon", Boolean.TRUE);
    }

    public static boolean isBarcodeScannerGoogleVisionEnabled() {
        return Settings.getBoolean4("CONFIG_barcode_scanner_enable_google_vision", Boolean.TRUE);
    }

    public static String getEventListOrderBy() {
        // The fallback orders by sort_order, then by name case-insensitively (COLLATE NOCASE),
        // then by time_start; a configured value replaces the whole ordering, not one column of
        // it.
        return Settings.getString4("CONFIG_event_list_order_by", "event.sort_order, event.name COLLATE NOCASE, event.time_start");
    }

    public static String getIndoorFootfallTrackUrl() {
        return Settings.getString4("CONFIG_indoor_footfall_track_url", "https://util.conference-app.example/indoor/track");
    }

    public static String[] getRegistrationAlertValues() {
        // The fallback is a new zero-length array built on each call.
        return Settings.getStringArray("CONFIG_registration_alert_values", new String[]{});
    }

    public static boolean isShowSponsorsUpfront() {
        return Settings.getBoolean4("CONFIG_show_sponsors_upfront", Boolean.FALSE);
    }

    public static long getBarcodeScannerRepeatDelayMillis() {
        return Settings.getLong("CONFIG_barcode_scanner_repeat_delay_milliseconds", 1500L);
    }

    public static boolean isEventRegistrationNoRequest() {
        return Settings.getBoolean4("CONFIG_event_registration_no_request", Boolean.FALSE);
    }

    public static boolean isIndoorFootfallTrackingEnabled() {
        return Settings.getBoolean4("CONFIG_indoor_footfall_tracking_enabled", Boolean.FALSE);
    }

    public static String getRegistrationCutoffTitle() {
        // Shares its key with getRegistrationCutoffTitleOr; here the fallback is the string
        // resource StringIds.registrationCutoffTitle read by getStringRes, there it is the
        // caller's text.
        return Settings.getStringRes("CONFIG_registration_cutoff_title", StringIds.registrationCutoffTitle);
    }

    public static Boolean isSettingsTermsConditionsShown() {
        // Returns a boxed Boolean, unlike its neighbours, which is why isInfoSectionEnabled
        // compares it with Boolean.TRUE.
        return Settings.getBoolean4("CONFIG_settings_show_terms_conditions", Boolean.FALSE);
    }

    public static boolean isBeaconAllEnabled() {
        return Settings.getBoolean4("CONFIG_beacon_all_enable", Boolean.FALSE);
    }

    public static boolean isEventRegistrationPopupEnabled() {
        return Settings.getBoolean4("CONFIG_event_registration_popup_enabled", Boolean.TRUE);
    }

    public static boolean isInterstitialSkipButtonEnabled() {
        return Settings.getBoolean4("CONFIG_interstitial_skip_button_enabled", Boolean.TRUE);
    }

    public static String getRegistrationCutoffTitleOr(String alternative) {
        // Same key as getRegistrationCutoffTitle, but with the caller's text as the fallback, so
        // no string resource is read.
        return Settings.getString4("CONFIG_registration_cutoff_title", alternative);
    }

    public static String getBeaconAndroidDeniedOsVersions() {
        return Settings.getString4("CONFIG_beacon_android_denied_os_versions", "");
    }

    public static boolean isEventRegistrationPopupNegativeEnabled() {
        return Settings.getBoolean4("CONFIG_event_registration_popup_negative_enabled", Boolean.TRUE);
    }

    public static boolean isIntroBottomBarNegativeButtonEnabled() {
        return Settings.getBoolean4("CONFIG_intro_enable_bottom_bar_negative_button", Boolean.FALSE);
    }

    public static String[] getRegistrationRestrictionValues() {
        // Same shape as getRegistrationAlertValues: a new zero-length array is the fallback.
        return Settings.getStringArray("CONFIG_registration_restriction_values", new String[]{});
    }

    public static boolean isShowVenueRowThumbnail() {
        // isShowRowThumbnailFor("venue") reads this same key with the index-row flag as its
        // fallback instead of true.
        return Settings.getBoolean4("CONFIG_show_venue_row_thumbnail", Boolean.TRUE);
    }

    public static String getBeaconAndroidDevices() {
        return Settings.getStringNoDefault("CONFIG_beacon_android_devices");
    }

    public static boolean isEventRegistrationPopupPositiveEnabled() {
        return Settings.getBoolean4("CONFIG_event_registration_popup_positive_enabled", Boolean.TRUE);
    }

    public static boolean isIntroSkipAllEnabled() {
        return Settings.getBoolean4("CONFIG_intro_enable_skip_all", Boolean.FALSE);
    }

    public static boolean isSatelliteMapView() {
        return Settings.getBoolean4("CONFIG_satellite_map_view", Boolean.FALSE);
    }

    public static boolean isSignupOpenExternal() {
        return Settings.getBoolean4("CONFIG_signup_open_external", Boolean.TRUE);
    }

    public static boolean isCategoryColorInScheduleAllowLeftJoin() {
        return Settings.getBoolean4("CONFIG_category_color_in_schedule_allow_left_join", Boolean.FALSE);
    }

    public static boolean isEventRegistrationPopupTitleEnabled() {
        return Settings.getBoolean4("CONFIG_event_registration_popup_title_enabled", Boolean.TRUE);
    }

    public static boolean isFavoriteSyncExternalSyncEnabled() {
        return Settings.getBoolean4("CONFIG_favorite_sync_enable_external_sync", Boolean.TRUE);
    }

    public static String getScheduleCalendarFullFormat() {
        // In the usual date-pattern letters: full weekday name, a comma, full month name, then a
        // two-digit day.
        return Settings.getString4("CONFIG_schedule_calendar_full_format", "EEEE, MMMM dd");
    }

    public static String getSponsorsCategoryName() {
        return Settings.getString4("CONFIG_sponsors_category_name", "Sponsors");
    }

    public static boolean isCategoryListHideAllCell() {
        return Settings.getBoolean4("CONFIG_category_list_hide_all_cell", Boolean.FALSE);
    }

    public static String[] getExcludedIndexDisplayTypesNonLoggedIn() {
        // Split on commas like getNonRegisteringRoles, with no fallback list passed.
        return Settings.getStringSplit("CONFIG_excluded_index_display_types_non_logged_in", ",");
    }

    public static int getListShowMoreThreshold() {
        return Settings.getInteger("CONFIG_list_show_more_threshold", 3);
    }

    public static boolean isScheduleCategoryFilterAnd() {
        return Settings.getBoolean4("CONFIG_schedule_category_filter_and", Boolean.FALSE);
    }

    public static boolean isStartStopTimeDisplay() {
        return Settings.getBoolean4("CONFIG_start_stop_time_display", Boolean.FALSE);
    }

    public static String getUserAgent() {
        return Settings.getStringNoDefault("CONFIG_USER_AGENT");
    }

    public static String getChangePhotoSources() {
        return Settings.getStringNoDefault("CONFIG_change_photo_sources");
    }

    public static boolean isFavNotesIndexUseDefaultHeader() {
        return Settings.getBoolean4("CONFIG_fav_notes_index_use_default_header", Boolean.FALSE);
    }

    public static Class<?> getLoaderClass() {
        // The class is looked up by the name stored under CONFIG_loader_classname, with
        // Loader.class as the fallback; a Class is returned, not an instance.
        return AppUtils.resolveClass("CONFIG_loader_classname", Loader.class);
    }

    public static int getScheduleHourDayStart() {
        // The fallback is read from app resources through Controller.getAppContext() before
        // Settings is asked, so the app context must be available even when the key is set.
        return Settings.getInteger("CONFIG_schedule_hour_day_start", Controller.getAppContext().getResources().getInteger(IntegerResources.scheduleHourDayStart));
    }

    public static boolean isSubCategoryListHideAllCell() {
        return Settings.getBoolean4("CONFIG_sub_category_list_hide_all_cell", Boolean.FALSE);
    }

    public static boolean isAboutDisplayAppSettings() {
        return Settings.getBoolean4("CONFIG_about_display_app_settings", Boolean.TRUE);
    }

    public static boolean isConflictFavoriteCheckEnabled() {
        return Settings.getBoolean4("CONFIG_conflict_favorite_check_enable", Boolean.FALSE);
    }

    public static JSONArray getFavTabs() {
        // The fallback holds three tabs, Schedule, Speaker and Venue, each with a style of "fav";
        // it has no Attendee tab, unlike the note tabs.
        JSONArray tabs = Settings.getJsonArrayOr("CONFIG_fav_tabs", "[{\"tab_name\":\"Schedule\",\"type\":\"e\",\"sql_table\":\"event\",\"style\": \"fav\"}, {\"tab_name\":\"Speaker\",\"type\":\"et\",\"sql_table\":\"event_type\",\"style\": \"fav\"}, {\"tab_name\":\"Venue\",\"type\":\"v\",\"sql_table\":\"venue\",\"style\": \"fav\"}]");

        return tabs;
    }

    public static boolean isLockActionLinkPortrait() {
        return Settings.getBoolean4("CONFIG_lock_action_link_portrait", Boolean.FALSE);
    }

    public static float getSearchAutomaticExecutionDelay() {
        // The only float option in this class; the default is 1f.
        return Settings.getFloat("CONFIG_search_automatic_execution_delay", 1f);
    }

    public static boolean isSubCategoryRecordsAmtInCellHidden() {
        return Settings.getBoolean4("CONFIG_sub_category_records_amt_in_cell_hide", Boolean.FALSE);
    }

    public static boolean isAboutDisplayPoweredBy() {
        return Settings.getBoolean4("CONFIG_about_display_powered_by", Boolean.TRUE);
    }

    public static boolean isConflictRegistrationCheckRequiredOnly() {
        return Settings.getBoolean4("CONFIG_conflict_registration_check_required_only", Boolean.TRUE);
    }

    public static int getFavoriteDegreeMax() {
        return Settings.getInteger("CONFIG_favorite_degree_max", 2);
    }

    public static boolean isLockDeviceOrientation() {
        return Settings.getBoolean4("CONFIG_lock_device_orientation", Boolean.FALSE);
    }

    public static boolean isSearchFilterShowWhatson() {
        return Settings.getBoolean4("CONFIG_search_filter_show_whatson", Boolean.FALSE);
    }

    public static long getSyncDelay() {
        // Returned as a long with default 300; the unit is not given here, and
        // getIndoorFootfallTrackSyncDelay uses the same number as an int.
        return Settings.getLong("CONFIG_sync_delay", 300L);
    }

    public static boolean isAboutDisplayRateThisApp() {
        return Settings.getBoolean4("CONFIG_about_display_rate_this_app", Boolean.TRUE);
    }

    public static boolean isConflictRegistrationConflictCheckEnabled() {
        return Settings.getBoolean4("CONFIG_conflict_registration_conflict_check_enable", Boolean.FALSE);
    }

    public static boolean isFavoriteDegreeShowPopup() {
        return Settings.getBoolean4("CONFIG_favorite_degree_show_popup", Boolean.TRUE);
    }

    public static int getLoginPromptAttempts() {
        return Settings.getInteger("CONFIG_login_prompt_attempts", 0);
    }

    public static String getSearchIndexExtraJoin() {
        return Settings.getString4("CONFIG_search_index_extra_join", "");
    }

    public static boolean isSyncShowLogoutInBottombar() {
        return Settings.getBoolean4("CONFIG_sync_show_logout_in_bottombar", Boolean.FALSE);
    }

    public static boolean isAboutDisplaySendFeedback() {
        return Settings.getBoolean4("CONFIG_about_display_send_feedback", Boolean.TRUE);
    }

    public static JSONArray getCreateAccountFields() {
        return Settings.getJsonArray("CONFIG_create_account_fields");
    }

    public static boolean isFavoriteIconNameWithRank() {
        return Settings.getBoolean4("CONFIG_favorite_icon_name_with_rank", Boolean.FALSE);
    }

    public static boolean isLoginScannerScanPassword() {
        return Settings.getBoolean4("CONFIG_login_scanner_scan_password", Boolean.FALSE);
    }

    public static String getSearchIndexExtraWhere() {
        return Settings.getString4("CONFIG_search_index_extra_where", "");
    }

    public static String getUnfavoritableOnFavoriteMessage(int type) {
        // Math.abs maps -3 and 3 to the same key, ..._3; Math.abs(Integer.MIN_VALUE) stays
        // negative, giving ..._-2147483648.
        return Settings.getStringRes("CONFIG_unfavoritable_on_favorite_message_" + Math.abs(type), StringIds.unfavoritableOnFavoriteMessage);
    }

    public static boolean isAboutDisplayTellAFriend() {
        return Settings.getBoolean4("CONFIG_about_display_tell_a_friend", Boolean.TRUE);
    }

    public static int getDatabaseCheckMinDelaySeconds() {
        // 15 * 60 is 900 seconds.
        return Settings.getInteger("CONFIG_database_check_min_delay_seconds", 15 * 60);
    }

    public static String getFavoriteSyncEmailSupport() {
        return Settings.getStringNoDefault("CONFIG_favorite_sync_email_support");
    }

    public static boolean isMapBottomBarForceUppercase() {
        return Settings.getBoolean4("CONFIG_map_bottom_bar_force_uppercase", Boolean.TRUE);
    }

    /**
     * @return true if legacy search is enabled
     */
    public static boolean isSearchLegacyEnabled() {
        return Settings.getBoolean4("CONFIG_search_legacy_enabled", Boolean.TRUE);
    }

    public static boolean isUrbanAirshipNamedUserEnabled() {
        return Settings.getBoolean4("CONFIG_urban_airship_named_user_enabled", Boolean.FALSE);
    }
    public static String getAboutSections(String defaultlink) {
        return Settings.getString4("CONFIG_about_sections", defaultlink);
    }

    public static boolean isFavoriteSyncFavoritableValidationDialog() {
        return Settings.getBoolean4("CONFIG_favorite_sync_favoritable_validation_dialog", Boolean.FALSE);
    }

    public static boolean isMapCenterLocation() {
        return Settings.getBoolean4("CONFIG_map_center_location", Boolean.TRUE);
    }

    @Deprecated
    public static int getSearchMinChar() {
        // A separate key from CONFIG_search_minimum_character_length with a different default (2
        // against 3); reading one never consults the other.
        return Settings.getInteger("CONFIG_search_min_char", 2);
    }

    public static boolean isUserProfileBlurredBgEnabled() {
        return Settings.getBoolean4("CONFIG_user_profile_blurred_bg_enabled", Boolean.TRUE);
    }

    public static boolean isAboutSectionsShowLeftImage() {
        return Settings.getBoolean4("CONFIG_about_sections_show_left_image", Boolean.TRUE);
    }

    public static String getDefaultTimezone() {
        return Settings.getStringNoDefault("CONFIG_default_timezone");
    }

    public static String getFavoriteSyncForgotPassword() {
        return Settings.getStringNoDefault("CONFIG_favorite_sync_forgot_password");
    }

    public static boolean isMapEnableBoundingBox() {
        return Settings.getBoolean4("CONFIG_map_enable_bounding_box", Boolean.FALSE);
    }

    public static int getSearchMinimumCharacterLength() {
        // Default 3, while the deprecated getSearchMinChar defaults to 2 under its own key.
        return Settings.getInteger("CONFIG_search_minimum_character_length", 3);
    }

    public static boolean isUserProfilePhotoEnabled() {
        return Settings.getBoolean4("CONFIG_user_profile_photo_enabled", Boolean.TRUE);
    }

    /**
     * True if we want certain attendee roles to be used for access restriction
     */
    public static boolean isAccessRestrictionUserRolesEnabled() {
        return Settings.getBoolean4("CONFIG_access_restriction_user_roles_enabled", Boolean.FALSE);
    }

    public static int getDescriptionShowMoreMaxLines() {
        return Settings.getInteger("CONFIG_description_show_more_max_lines", 4);
    }

    public static String getFavoriteSyncNewAccount() {
        return Settings.getStringNoDefault("CONFIG_favorite_sync_new_account");
    }

    public static boolean isMapFilterCategories() {
        return Settings.getBoolean4("CONFIG_map_filter_categories", Boolean.TRUE);
    }

    /**
     * @return sql limiter for number of displayed results of search
     */
    public static String getSearchResultsLimit() {
        // Returned as text, default "30", the same default as getAddTagsSearchLimit.
        return Settings.getString4("CONFIG_search_results_limit", "30");
    }

    public static String getVenueEventsQueryLimit() {
        return Settings.getString4("CONFIG_venue_events_query_limit", "100");
    }

    public static boolean isActionbarShowVenueListText() {
        return Settings.getBoolean4("CONFIG_actionbar_show_venue_list_text", Boolean.FALSE);
    }

    public static boolean isDetailFeedbackShowAtTimeStart() {
        return Settings.getBoolean4("CONFIG_detail_feedback_show_at_time_start", Boolean.FALSE);
    }

    public static boolean isFavoriteSyncOnClick() {
        return Settings.getBoolean4("CONFIG_favorite_sync_on_click", Boolean.TRUE);
    }

    public static boolean isMapFilterFavorites() {
        return Settings.getBoolean4("CONFIG_map_filter_favorites", Boolean.TRUE);
    }

    @Deprecated
    public static boolean isSearchShowEventCategory() {
        return Settings.getBoolean4("CONFIG_search_show_event_category", Boolean.FALSE);
    }

    public static boolean isVenueFallthroughToEventType() {
        // Two-level fallback: unset, it takes CONFIG_skip_venue_detail, and if that is unset too,
        // true. Both keys are read on every call.
        return Settings.getBoolean4("CONFIG_venue_fallthrough_to_event_type", Settings.getBoolean4("CONFIG_skip_venue_detail", Boolean.TRUE));
    }

    public static boolean isActionbarShowVenueMapText() {
        return Settings.getBoolean4("CONFIG_actionbar_show_venue_map_text", Boolean.FALSE);
    }

    public static boolean isDetailsEnableBlurredBg() {
        // Also the fallback for isDetailsTransparentActionBarEnabled, so enabling the blurred
        // background turns on the transparent bar unless that key is set.
        return Settings.getBoolean4("CONFIG_details_enable_blurred_bg", Boolean.FALSE);
    }

    public static boolean isFavoriteViewSyncOnload() {
        return Settings.getBoolean4("CONFIG_favorite_view_sync_onload", Boolean.TRUE);
    }

    public static boolean isMapForceOceanMapShowCentreButton() {
        return Settings.getBoolean4("CONFIG_map_force_ocean_map_show_centre_button", Boolean.FALSE);
    }

    @Deprecated
    public static boolean isSearchShowEventTypeCategory() {
        return Settings.getBoolean4("CONFIG_search_show_event_type_category", Boolean.FALSE);
    }

    public static boolean isVenueFilterShowWhatson() {
        return Settings.getBoolean4("CONFIG_venue_filter_show_whatson", Boolean.FALSE);
    }

    public static boolean isActionsEnableLeaderboard() {
        // Also the fallback for isActionsHeaderShowRank.
        return Settings.getBoolean4("CONFIG_actions_enable_leaderboard", Boolean.TRUE);
    }

    public static boolean isDetailsHeaderPictureZoomIcEnabled() {
        return Settings.getBoolean4("CONFIG_details_header_picture_zoom_ic_enable", Boolean.FALSE);
    }

    public static String getFavoritesAttendeesDeepLink() {
        return Settings.getString4("CONFIG_favorites_attendees_deep_link", "");
    }

    public static boolean isMapForceVenueList() {
        return Settings.getBoolean4("CONFIG_map_force_venue_list", Boolean.FALSE);
    }

    /**
     * @return live session configuration
     */
    public static JSONObject getSessionLive() {
        return Settings.getJsonObject("CONFIG_session_live");
    }

    public static String getVotingDetailDisplayType() {
        return Settings.getString4("CONFIG_voting_detail_display_type", "et_voting");
    }

    public static boolean isActionsEnableRules() {
        return Settings.getBoolean4("CONFIG_actions_enable_rules", Boolean.TRUE);
    }

    public static boolean isDetailsTransparentActionBarEnabled() {
        // Falls back to the blurred-background flag, which is false when unset, so the bar is
        // opaque unless one of the two keys is set.
        return Settings.getBoolean4("CONFIG_details_transparent_action_bar_enabled", isDetailsEnableBlurredBg());
    }

    public static String getFavoritesEventsDayHeader() {
        // Short weekday name, full month name, then the day with no leading zero.
        return Settings.getString4("CONFIG_favorites_events_day_header", "EE MMMM d");
    }

    public static boolean isMapHidePinFilter() {
        return Settings.getBoolean4("CONFIG_map_hide_pin_filter", Boolean.FALSE);
    }

    public static String getSessionLiveMessageDateFormat() {
        // The quoted 'at' is literal text; h is the 12-hour hour and a adds the AM/PM marker.
        return Settings.getString4("CONFIG_session_live_message_date_format", "MMMM dd 'at' h:mm a");
    }

    public static boolean isVotingEnabled() {
        return Settings.getBoolean4("CONFIG_voting_enabled", Boolean.FALSE);
    }

    public static boolean isActionsEnabled() {
        return Settings.getBoolean4("CONFIG_actions_enabled", Boolean.TRUE);
    }

    public static boolean isFavoritesIndexShowAutoHeader() {
        return Settings.getBoolean4("CONFIG_favorites_index_show_auto_header", Boolean.FALSE);
    }

    public static boolean isMapHideSingleRegionTopbar() {
        return Settings.getBoolean4("CONFIG_map_hide_single_region_topbar", Boolean.TRUE);
    }

    public static String getSessionLiveMessageLocale() {
        return Settings.getStringNoDefault("CONFIG_session_live_message_locale");
    }

    public static boolean isWebviewEnableViewport() {
        return Settings.getBoolean4("CONFIG_webview_enable_viewport", Boolean.TRUE);
    }

    public static boolean isActionsForceLeaderboardEnabled() {
        return Settings.getBoolean4("CONFIG_actions_force_leaderboard_enabled", Boolean.FALSE);
    }

    public static boolean isDisableNotesStarRating() {
        return Settings.getBoolean4("CONFIG_disable_notes_star_rating", Boolean.TRUE);
    }

    public static boolean isFavoritesIndexShowScrollAlphaIndex() {
        return Settings.getBoolean4("CONFIG_favorites_index_show_scroll_alpha_index", Boolean.TRUE);
    }

    public static int getMapMaxPins() {
        return Settings.getInteger("CONFIG_map_max_pins", 150);
    }

    public static boolean isSettingsShowAnalyticsOptin() {
        // The fallback is the boolean app resource BooleanResources.settingsShowAnalyticsOptin,
        // resolved by getBooleanOrResource, not a constant.
        return Settings.getBooleanOrResource("CONFIG_settings_show_analytics_optin", BooleanResources.settingsShowAnalyticsOptin);
    }

    public static boolean isWebviewForceOfflineCaching() {
        return Settings.getBoolean4("CONFIG_webview_force_offline_caching", Boolean.TRUE);
    }

    public static boolean isActionsHeaderShowRank() {
        // When unset, the rank follows the leaderboard switch, so turning the leaderboard off also
        // hides the rank unless this key is set.
        return Settings.getBoolean4("CONFIG_actions_header_show_rank", isActionsEnableLeaderboard());
    }

    public static boolean isDocumentShowNoDoc() {
        return Settings.getBoolean4("CONFIG_document_show_no_doc", Boolean.FALSE);
    }

    public static boolean isFavoritesIndexShowTierHeader() {
        return Settings.getBoolean4("CONFIG_favorites_index_show_tier_header", Boolean.TRUE);
    }

    public static int getMapZoomMaxOffset() {
        return Settings.getInteger("CONFIG_map_zoom_max_offset", 0);
    }

    public static boolean isSettingsShowAnalyticsTrackUserId() {
        // Also read, through isSocialEnabled, as the privacy screen's social section.
        return Settings.getBooleanOrResource("CONFIG_settings_show_analytics_track_user_id", BooleanResources.settingsShowAnalyticsTrackUserId);
    }

    public static boolean isWebviewOpenPdfInGoogleDrive() {
        return Settings.getBoolean4("CONFIG_webview_open_pdf_in_googledrive", Boolean.TRUE);
    }

    public static boolean isActionsHeaderShowScore() {
        return Settings.getBoolean4("CONFIG_actions_header_show_score", Boolean.TRUE);
    }

    public static String getDownloadAppUrl() {
        // As with the schedule start hour, the resource string is read from the app context before
        // the lookup, on every call.
        return Settings.getString4("CONFIG_download_app_url", Controller.getAppContext().getResources().getString(StringIds.downloadAppUrl));
    }

    public static boolean isFavoritesShowChildEvents() {
        return Settings.getBoolean4("CONFIG_favorites_show_child_events", Boolean.TRUE);
    }

    public static int getMapZoomMinOffset() {
        return Settings.getInteger("CONFIG_map_zoom_min_offset", 0);
    }

    public static boolean isSettingsShowAttendeeOptin() {
        // Also read, through isAttendeeListEnabled, as the privacy screen's attendee-list section.
        return Settings.getBoolean4("CONFIG_settings_show_attendee_optin", Boolean.TRUE);
    }

    /**
     * @return the banner animation time in seconds.
     */
    public static long getWhatsonBannerAnimationSec() {
        // Whole seconds as a long, default 1, while the banner duration below is a double and can
        // hold fractions.
        return Settings.getLong("CONFIG_whatson_banner_animation_sec", 1L);
    }

    public static boolean isActionsShowPointsOnDetail() {
        return Settings.getBoolean4("CONFIG_actions_show_points_on_detail", Boolean.TRUE);
    }

    public static boolean isEdittextUseCustomFont() {
        return Settings.getBoolean4("CONFIG_edittext_use_custom_font", Boolean.TRUE);
    }

    public static boolean isHideSyncFavoritesButton() {
        return Settings.getBoolean4("CONFIG_hide_sync_favorites_button", Boolean.FALSE);
    }

    public static int getMapZoomOffset() {
        return Settings.getInteger("CONFIG_map_zoom_offset", 0);
    }

    public static boolean isSettingsShowDirectMessageOptin() {
        return Settings.getBoolean4("CONFIG_settings_show_direct_message_optin", Boolean.TRUE);
    }

    public static double getWhatsonBannerDurationSec() {
        // The only double option in this class; default 5.0.
        return Settings.getDouble("CONFIG_whatson_banner_duration_sec", 5.0d);
    }

    /**
     * @return true when the scan button is shown in the bottom bar
     */
    public static boolean isActionsShowScanButtonInBottomBar() {
        return Settings.getBoolean4("CONFIG_actions_show_scan_button_in_bottom_bar", Boolean.TRUE);
    }

    @Deprecated
    public static boolean isAttendeeSearchEnabled() {
        return Settings.getBoolean4("CONFIG_enable_attendee_search", Boolean.TRUE);
    }

    /**
     * @param defaultValue used when the option is not configured
     * @return enabled when TRUE
     */
    public static boolean isFeedbackEnableAutoSync(boolean defaultValue) {
        return Settings.getBoolean4("CONFIG_feedback_enable_auto_sync", defaultValue);
    }

    public static boolean isMapsDownloadAllOverlays() {
        return Settings.getBoolean4("CONFIG_maps_download_all_overlays", Boolean.FALSE);
    }

    public static boolean isSettingsShowEmailOptin() {
        return Settings.getBoolean4("CONFIG_settings_show_email_optin", Boolean.TRUE);
    }

    public static boolean isWhatsonBannerSliding() {
        return Settings.getBoolean4("CONFIG_whatson_banner_sliding", Boolean.TRUE);
    }

    public static boolean isActionsShowScanButtonOnDetail() {
        return Settings.getBoolean4("CONFIG_actions_show_scan_button_on_detail", Boolean.TRUE);
    }

    public static boolean isCategoryColorInScheduleEnabled() {
        return Settings.getBoolean4("CONFIG_enable_category_color_in_schedule", Boolean.FALSE);
    }

    public static boolean isFeedbackEnableDidNotAttendButton() {
        return Settings.getBoolean4("CONFIG_feedback_enable_did_not_attend_button", Boolean.FALSE);
    }

    public static boolean isMapsUsePackaged() {
        return Settings.getBoolean4("CONFIG_maps_use_packaged", Boolean.TRUE);
    }

    public static boolean isSettingsShowIbeacon() {
        // Also read, through isLocationEnabled, as the privacy screen's location section.
        return Settings.getBoolean4("CONFIG_settings_show_ibeacon", Boolean.TRUE);
    }

    public static String[] getWhiteListUrlParams() {
        // Split on commas like the other list options, with no fallback list passed.
        return Settings.getStringSplit("CONFIG_white_list_url_params", ",");
    }

    public static boolean isActionsShowScanButtonOnMain() {
        return Settings.getBoolean4("CONFIG_actions_show_scan_button_on_main", Boolean.TRUE);
    }

    public static boolean isCategoryListHeadersEnabled() {
        return Settings.getBoolean4("CONFIG_enable_category_list_headers", Boolean.TRUE);
    }

    public static String getFeedbackEventTypeLinkEntities() {
        return Settings.getStringNoDefault("CONFIG_feedback_event_type_link_entities");
    }

    public static boolean isMeetingsEnabled() {
        return Settings.getBoolean4("CONFIG_meetings_enabled", Boolean.TRUE);
    }

    public static boolean isSettingsShowLogout() {
        return Settings.getBoolean4("CONFIG_settings_show_logout", Boolean.TRUE);
    }

    public static boolean isAddFavoriteToFeedback() {
        return Settings.getBoolean4("CONFIG_add_favorite_to_feedback", Boolean.FALSE);
    }

    public static boolean isDetailsHeaderCategoryColorEnabled() {
        return Settings.getBoolean4("CONFIG_enable_details_header_category_color", Boolean.FALSE);
    }

    public static String getFeedbackEventTypeLinkObjTypes() {
        return Settings.getStringNoDefault( "CONFIG_feedback_event_type_link_obj_types");
    }

    public static int getMultiMessageDelaySeconds() {
        return Settings.getInteger("CONFIG_multi_message_delay_seconds", 5);
    }

    public static boolean isSettingsShowPushLocation() {
        return Settings.getBoolean4("CONFIG_settings_show_push_location", Boolean.TRUE);
    }

    public static String getAddTagsSearchLimit() {
        // Returned as text, default "30", like getSearchResultsLimit.
        return Settings.getString4("CONFIG_add_tags_search_limit", "30");
    }

    public static boolean isEventLeftImageInScheduleEnabled() {
        return Settings.getBoolean4("CONFIG_enable_event_left_image_in_schedule", Boolean.FALSE);
    }

    public static int getFeedbackHidePastEventBufferSeconds() {
        return Settings.getInteger("CONFIG_feedback_hide_past_event_buffer_seconds", 0);
    }

    /**
     * @return the multievent picker class
     */
    public static Class<?> getMultieventPickerClass() {
        // Resolved the same way as getLoaderClass, with MEGActivity.class as the fallback.
        return AppUtils.resolveClass("CONFIG_multievent_picker_class", MEGActivity.class);
    }

    public static boolean isSettingsShowPushNotifOptin() {
        // Also read, through isDirectoryEnabled, as the privacy screen's directory section.
        return Settings.getBoolean4("CONFIG_settings_show_push_notif_optin", Boolean.TRUE);
    }

    public static boolean isAdvertisingPageMatchesEnabled() {
        return Settings.getBoolean4("CONFIG_advertising_page_matches_enabled", Boolean.FALSE);
    }

    @Deprecated
    public static boolean isEventSearchEnabled() {
        return Settings.getBoolean4("CONFIG_enable_event_search", Boolean.TRUE);
    }

    public static boolean isFeedbackMultiSetValidationEnabled() {
        return Settings.getBoolean4("CONFIG_feedback_multi_set_validation_enabled", Boolean.FALSE);
    }

    public static boolean isMyProfileShowSettings() {
        return Settings.getBoolean4("CONFIG_my_profile_show_settings", Boolean.TRUE);
    }

    public static boolean isShareMyPin() {
        return Settings.getBoolean4("CONFIG_share_my_pin", Boolean.FALSE);
    }

    public static boolean isAllowInvalidAttendees() {
        return Settings.getBoolean4("CONFIG_allow_invalid_attendees", Boolean.TRUE);
    }

    public static boolean isExportNoteDetailEnabled() {
        return Settings.getBoolean4("CONFIG_enable_export_note_detail", Boolean.TRUE);
    }

    public static boolean isFeedbackShowRequiredLegend() {
        return Settings.getBoolean4("CONFIG_feedback_show_required_legend", Boolean.TRUE);
    }

    public static boolean isMyProfileShowSettingsInTopBar() {
        return Settings.getBoolean4("CONFIG_my_profile_show_settings_in_top_bar", Boolean.TRUE);
    }

    public static boolean isShareMyPinUseEventLocation() {
        return Settings.getBoolean4("CONFIG_share_my_pin_use_event_location", Boolean.FALSE);
    }

    /**
     * Which data_ext key to look up for the alpha header's text.
     *
     * @return String representing data_ext key to use
     */
    public static String getAlphabeticalListHeaderDataExtKey() {
        return Settings.getString4("CONFIG_alphabetical_list_header_data_ext_key", "desc");
    }

    public static boolean isExportNoteGlobalEnabled() {
        return Settings.getBoolean4("CONFIG_enable_export_note_global", Boolean.TRUE);
    }

    public static boolean isFeedbackShowSubmitButton() {
        return Settings.getBoolean4("CONFIG_feedback_show_submit_button", Boolean.TRUE);
    }

    public static String getMyProfileTile() {
        return Settings.getString4("CONFIG_my_profile_tile", "");
    }

    public static boolean isConfiguredByResources() {
        // The only option here that never goes through Settings: it reads a boolean app resource
        // through the application context, so no CONFIG key can change it.
        return Controller.getAppContext().getResources().getBoolean(BooleanResources.configuredByResources);
    }
}
