/*
 * Maps each user-facing text to a settings key with the SEMANTICS_ prefix and reads that key
 * through Settings on every call; the class keeps no state of its own. Most getters pass a
 * StringIds resource as the fallback. Others pass a literal, an empty string or nothing, and some
 * pass another getter's result, so that the fallback can itself be set from settings. A few
 * getters splice a type, category or stub into the key, and five fill {:name:} placeholders after
 * reading the text. A block of privacy-screen getters only forwards to settings getters, so each
 * pair shows the same text.
 */
package app.config2;

import org.json.JSONObject;

import app.resources.StringIds;
import app.resources.Settings;

    // Configurable SEMANTICS_ texts, each with a fallback when the key is not set.
    public class AccessibilityStrings {
        /**
         * Reads the template and substitutes both titles into it. For example, the template
         * "{:fieldTitle:} does not match {:matchingFieldTitle:}" with the titles "Confirm email"
         * and "Email" gives "Confirm email does not match Email". An unset key yields the mismatch
         * resource, which gets the same substitution.
         */
        public static String createAccountConfirmFieldsMismatchMessage(String fieldTitle, String matchingFieldTitle) {
            // String.replace throws NullPointerException on a null replacement, so each missing
            // title becomes an empty string first. The placeholder then just disappears from the
            // text instead of the call failing.
            if (fieldTitle == null)
                fieldTitle = "";

            // Same guard for the second title. Both guards must come before the chained replace
            // calls, because the chain runs in a single expression.
            if (matchingFieldTitle == null)
                matchingFieldTitle = "";

            // replace matches literal text, not a regex, and swaps every occurrence, so a
            // placeholder written twice is filled twice. A template without a placeholder comes
            // back unchanged. The replacements run in order, so a field title that itself contains
            // "{:matchingFieldTitle:}" is filled again by the second pass.
            return Settings.getStringResDefault("SEMANTICS_create_account_confirm_fields_mismatch_message", StringIds.create_account_confirm_fields_mismatch_message)
                    .replace("{:fieldTitle:}", fieldTitle)
                    .replace("{:matchingFieldTitle:}", matchingFieldTitle);
        }

        /**
         * The four short-length getters share one pattern: read the template, then write minLength
         * in decimal over every "{:minLength:}". For example, minLength 8 turns "Use at least
         * {:minLength:} characters" into "Use at least 8 characters". A negative value keeps its
         * minus sign, so -1 gives "-1".
         */
        public static String createAccountEmailShortMessage(int minLength) {
            return Settings.getStringResDefault("SEMANTICS_create_account_email_short_message", StringIds.create_account_email_short_message)
                    .replace("{:minLength:}", Integer.toString(minLength));
        }

        /**
         * Same substitution as the email variant. Only the key and the resource differ, so the
         * number-field message can be set apart from the email, password and text ones.
         */
        public static String createAccountNumberShortMessage(int minLength) {
            return Settings.getStringResDefault("SEMANTICS_create_account_number_short_message", StringIds.create_account_number_short_message)
                    .replace("{:minLength:}", Integer.toString(minLength));
        }

        /**
         * Password variant of the same pattern. Settings can give passwords their own wording
         * while the minimum comes from the caller.
         */
        public static String createAccountPasswordShortMessage(int minLength) {
            return Settings.getStringResDefault("SEMANTICS_create_account_password_short_message", StringIds.create_account_password_short_message)
                    .replace("{:minLength:}", Integer.toString(minLength));
        }

        /**
         * Text-field variant. A configured template that omits the placeholder drops the caller's
         * minimum from the message, because replace then finds nothing to swap.
         */
        public static String createAccountTextShortMessage(int minLength) {
            return Settings.getStringResDefault("SEMANTICS_create_account_text_short_message", StringIds.create_account_text_short_message)
                    .replace("{:minLength:}", Integer.toString(minLength));
        }

        /**
         * One of three close-app texts, together with closeAppNegative and closeAppPositive. Each
         * reads its own key, so setting one leaves the other two on their resources.
         */
        public static String closeAppMessage() {
            return Settings.getStringResDefault("SEMANTICS_close_app_message", StringIds.close_app_message);
        }

        /**
         * Yes label for a feedback cell. Its counterpart feedbackCellNoButton sits near the end of
         * the class with its own key and resource.
         */
        public static String feedbackCellYesButton() {
            return Settings.getStringResDefault("SEMANTICS_feedback_cell_yes_button", StringIds.feedback_cell_yes_button);
        }

        /**
         * The fallback argument is evaluated before the lookup, so mapregionButtonNameMultipleMaps
         * and its settings read run on every call, even when this key is set. The chain is this
         * key, then the multiple-maps key, with no resource at the end.
         */
        public static String mapRegionSelectButtonTitle() { return  Settings.getStringOrDefault("SEMANTICS_map_region_select_button_title", mapregionButtonNameMultipleMaps()); }

        /**
         * No fallback is passed here, unlike the resource-backed getters around it, so the result
         * for an unset key depends only on Settings. The event and index headers near the end pass
         * an empty string instead.
         */
        public static String searchVenueHeaderM() {
            return Settings.getStringNoDefault("SEMANTICS_search_venue_header_M");
        }

        public static String closeAppNegative() {
            return Settings.getStringResDefault("SEMANTICS_close_app_negative", StringIds.close_app_negative);
        }

        /**
         * One of three degree labels, with low and medium below. Each has its own key and
         * resource, so they can be changed one at a time.
         */
        public static String feedbackDegreeLabelHigh() {
            return Settings.getStringResDefault("SEMANTICS_feedback_degree_label_high", StringIds.feedback_degree_label_high);
        }

        /**
         * mapRegionSelectButtonTitle uses this as its fallback. Changing this key therefore also
         * changes that title whenever SEMANTICS_map_region_select_button_title is unset.
         */
        public static String mapregionButtonNameMultipleMaps() { return Settings.getStringNoDefault("SEMANTICS_mapregion_button_name_multiple_maps"); }

        public static String sectionAddTagButton() {
            return Settings.getStringResDefault("SEMANTICS_section_add_tag_button", StringIds.section_add_tag_button);
        }

        public static String closeAppPositive() {
            return Settings.getStringResDefault("SEMANTICS_close_app_positive", StringIds.close_app_positive);
        }

        public static String feedbackDegreeLabelLow() {
            return Settings.getStringResDefault("SEMANTICS_feedback_degree_label_low", StringIds.feedback_degree_label_low);
        }

        public static String mapsFloorplansList() {
            return Settings.getStringResDefault("SEMANTICS_maps_floorplans_list", StringIds.maps_floorplans_list);
        }

        public static String sectionAddTagDescription() {
            return Settings.getStringResDefault("SEMANTICS_section_add_tag_description", StringIds.section_add_tag_description);
        }

        public static String feedbackDegreeLabelMedium() {
            return Settings.getStringResDefault("SEMANTICS_feedback_degree_label_medium", StringIds.feedback_degree_label_medium);
        }

        public static String mediaPlayerError() {
            return Settings.getStringResDefault("SEMANTICS_media_player_error", StringIds.media_player_error);
        }

        public static String sectionEditTags() {
            return Settings.getStringResDefault("SEMANTICS_section_edit_tags", StringIds.section_edit_tags);
        }

        public static String createAccountEmailInvalidFormatMessage() {
            return Settings.getStringResDefault("SEMANTICS_create_account_email_invalid_format_message", StringIds.create_account_email_invalid_format_message);
        }

        public static String feedbackRequiredAlertMessage() {
            return Settings.getStringResDefault("SEMANTICS_feedback_required_alert_message", StringIds.feedback_required_alert_message);
        }

        /**
         * Logged-in profile title, kept apart from myProfileLoginTitle. The two states can read
         * differently without one key affecting the other.
         */
        public static String myProfileLoggedInTitle() {
            return Settings.getStringResDefault("SEMANTICS_my_profile_logged_in_title", StringIds.my_profile_logged_in_title);
        }

        public static String sessionLivePollsLoginTitle() {
            return Settings.getStringResDefault("SEMANTICS_session_live_polls_login_title", StringIds.session_live_polls_login_title);
        }

        public static String feedbackRequiredLegend() {
            return Settings.getStringResDefault("SEMANTICS_feedback_required_legend", StringIds.feedback_required_legend);
        }

        public static String myProfileLoginSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_my_profile_login_subtitle", StringIds.my_profile_login_subtitle);
        }

        public static String sessionLiveStreamComposerPost() {
            return Settings.getStringResDefault("SEMANTICS_session_live_stream_composer_post", StringIds.session_live_stream_composer_post);
        }

        public static String createAccountFieldConfirmPasswordDefaultHintText() {
            return Settings.getStringResDefault("SEMANTICS_create_account_field_confirm_password_default_hint_text", StringIds.create_account_field_confirm_password_default_hint_text);
        }

        public static String feedbackSubmitSuccessBody() {
            return Settings.getStringResDefault("SEMANTICS_feedback_submit_success_body", StringIds.feedback_submit_success_body);
        }

        /**
         * Falls back to StringIds.login_title, the same resource loginTitle uses. With both keys
         * unset, the profile login title and the login title match; setting either key makes them
         * differ.
         */
        public static String myProfileLoginTitle() {
            return Settings.getStringResDefault("SEMANTICS_my_profile_login_title", StringIds.login_title);
        }

        public static String sessionLiveStreamLoginTitle() {
            return Settings.getStringResDefault("SEMANTICS_session_live_stream_login_title", StringIds.session_live_stream_login_title);
        }

        public static String createAccountNumberInvalidMessage() {
            return Settings.getStringResDefault("SEMANTICS_create_account_number_invalid_message", StringIds.create_account_number_invalid_message);
        }

        public static String feedbackFavsSyncErrorMessage() {
            return Settings.getStringResDefault("SEMANTICS_feedback_favs_sync_error_message", StringIds.feedback_favs_sync_error_message);
        }

        public static String myProfileRolesTileTitle() {
            return Settings.getStringResDefault("SEMANTICS_my_profile_roles_tile_title", StringIds.my_profile_roles_tile_title);
        }

        public static String sessionLiveStreamNotOpenedYetTitle() {
            return Settings.getStringResDefault("SEMANTICS_session_live_stream_not_opened_yet_title", StringIds.session_live_stream_not_opened_yet_title);
        }

        /**
         * Completed-tab label. feedbacksTabPending reads a separate key, so the two tabs are set
         * one at a time.
         */
        public static String feedbacksTabCompleted() {
            return Settings.getStringResDefault("SEMANTICS_feedbacks_tab_completed", StringIds.feedbacks_tab_completed);
        }

        public static String myProfileViewWebprofile() {
            return Settings.getStringResDefault("SEMANTICS_my_profile_view_webprofile", StringIds.my_profile_view_webprofile);
        }

        public static String sessionLiveStreamPermission() {
            return Settings.getStringResDefault("SEMANTICS_session_live_stream_permission", StringIds.session_live_stream_permission);
        }

        public static String feedbacksTabPending() {
            return Settings.getStringResDefault("SEMANTICS_feedbacks_tab_pending", StringIds.feedbacks_tab_pending);
        }

        /**
         * Its resource, no_permission_attendee_list, is also the fallback of
         * attendeesPermissionViewSubtitle. That getter reads its own key, though, so setting this
         * one does not change it.
         */
        public static String noPermissionAttendeeList() {
            return Settings.getStringResDefault("SEMANTICS_no_permission_attendee_list", StringIds.no_permission_attendee_list);
        }

        /**
         * photoToggleTitle returns this value, so this key also decides that toggle's text on the
         * privacy screen.
         */
        public static String settingsAnalyticsOptinTitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_analytics_optin_title", StringIds.settings_analytics_optin_title);
        }

        public static String createAccountPasswordsMismatchMessage() {
            return Settings.getStringResDefault("SEMANTICS_create_account_passwords_mismatch_message", StringIds.create_account_passwords_mismatch_message);
        }

        /**
         * categoriesHeader forwards here, so the filter screen's categories label and that header
         * always match.
         */
        public static String filterScreenCategories() {
            return Settings.getStringResDefault("SEMANTICS_filter_screen_categories", StringIds.filter_screen_categories);
        }

        public static String notFavoritable() {
            return Settings.getStringResDefault("SEMANTICS_not_favoritable", StringIds.not_favoritable);
        }

        /**
         * socialToggleTitle forwards here, so the user-tracking key also titles the social toggle.
         */
        public static String settingsAnalyticsUserTrackingOptinTitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_analytics_user_tracking_optin_title", StringIds.settings_analytics_user_tracking_optin_title);
        }

        public static String createAccountSubmitButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_create_account_submit_button_title", StringIds.create_account_submit_button_title);
        }

        public static String filterScreenFilter() {
            return Settings.getStringResDefault("SEMANTICS_filter_screen_filter", StringIds.filter_screen_filter);
        }

        public static String notFavorited() {
            return Settings.getStringResDefault("SEMANTICS_not_favorited", StringIds.not_favorited);
        }

        /**
         * Opt-in label for attendee visibility. The subtitle and the opt-out label each have their
         * own key, so all three can differ.
         */
        public static String settingsAttendeeOptin() {
            return Settings.getStringResDefault("SEMANTICS_settings_attendee_optin", StringIds.settings_attendee_optin);
        }

        public static String gameActionScannerOfflineAlertMessage() {
            return Settings.getStringResDefault("SEMANTICS_game_action_scanner_offline_alert_message", StringIds.game_action_scanner_offline_alert_message);
        }

        public static String notRegistered() {
            return Settings.getStringResDefault("SEMANTICS_not_registered", StringIds.not_registered);
        }

        public static String settingsAttendeeOptinSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_attendee_optin_subtitle", StringIds.settings_attendee_optin_subtitle);
        }

        public static String detailAttendeeAlertUploadImageAlertTitle() {
            return Settings.getStringResDefault("SEMANTICS_detail_attendee_alert_upload_image_alert_title", StringIds.detail_attendee_alert_upload_image_alert_title);
        }

        public static String loginScannerManual() {
            return Settings.getStringResDefault("SEMANTICS_login_scanner_manual", StringIds.login_scanner_manual);
        }

        public static String favoriteVote() {
            return Settings.getStringResDefault("SEMANTICS_favorite_vote", StringIds.favorite_vote);
        }

        public static String settingsAttendeeOptout() {
            return Settings.getStringResDefault("SEMANTICS_settings_attendee_optout", StringIds.settings_attendee_optout);
        }

        public static String detailEventHeaderCategories() {
            return Settings.getStringResDefault("SEMANTICS_detail_event_header_categories", StringIds.detail_event_header_categories);
        }

        public static String actionsScanMethodPromptQrTitle() {
            return Settings.getStringResDefault("SEMANTICS_actions_scan_method_prompt_qr_title", StringIds.actions_scan_method_prompt_qr_title);
        }

        public static String optedOutAttendeeName() {
            return Settings.getStringResDefault("SEMANTICS_opted_out_attendee_name", StringIds.opted_out_attendee_name);
        }

        public static String settingsAttendeeSectionSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_attendee_section_subtitle", StringIds.settings_attendee_section_subtitle);
        }

        /**
         * Passes no fallback, like the other NoDefault getters. Whatever Settings returns for an
         * unset key reaches the caller unchanged.
         */
        public static String detailEventShareWebsiteLink() {
            return Settings.getStringNoDefault("SEMANTICS_detail_event_share_website_link");
        }

        public static String gameAddScanMessage() {
            return Settings.getStringResDefault("SEMANTICS_game_add_scan_message", StringIds.game_add_scan_message);
        }

        /**
         * Falls back to an empty string, while pastEventInactiveTitle falls back to a resource.
         * With no settings, the title returns text and this returns "".
         */
        public static String pastEventInactiveText() {
            return Settings.getStringOrDefault("SEMANTICS_past_event_inactive_text", "");
        }

        public static String settingsAttendeeSectionTitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_attendee_section_title", StringIds.settings_attendee_section_title);
        }

        /**
         * Builds the key from the lowercased type, so "Session" and "SESSION" both read
         * "SEMANTICS_detail_event_session_subtitle". A null type throws NullPointerException at
         * toLowerCase. No fallback is passed.
         */
        public static String detailEventSubtitle(String type) {
            return Settings.getStringNoDefault("SEMANTICS_detail_event_" + type.toLowerCase() + "_subtitle");
        }

        /**
         * The only getter that returns a JSONObject rather than a String, and the only use of the
         * org.json import. The structure inside is up to the caller.
         */
        public static JSONObject gameIntroInstructions() {
            return Settings.getJsonObject("SEMANTICS_game_intro_instructions");
        }

        /**
         * Title that pairs with pastEventInactiveText. It has a resource fallback, so it is never
         * left to an empty default.
         */
        public static String pastEventInactiveTitle() {
            return Settings.getStringResDefault("SEMANTICS_past_event_inactive_title", StringIds.past_event_inactive_title);
        }

        /**
         * Read by locationToggleTitle, so this key titles both the beacon setting and the location
         * toggle.
         */
        public static String settingsBeacons() {
            return Settings.getStringResDefault("SEMANTICS_settings_beacons", StringIds.settings_beacons);
        }

        /**
         * Same key scheme as detailEventSubtitle, with "_title" at the end. A null type throws at
         * toLowerCase here as well.
         */
        public static String detailEventTitle(String type) {
            return Settings.getStringNoDefault("SEMANTICS_detail_event_" + type.toLowerCase() + "_title");
        }

        /**
         * Falls back to an empty string. Callers should be ready for "" when no share message is
         * configured.
         */
        public static String gameRewardGeneralShareMsg() {
            return Settings.getStringOrDefault("SEMANTICS_game_reward_general_share_msg", "");
        }

        /**
         * Upcoming-event counterpart of the past-event texts. Unlike pastEventInactiveText, it has
         * a resource fallback.
         */
        public static String upcomingEventInactiveText() {
            return Settings.getStringResDefault("SEMANTICS_upcoming_event_inactive_text", StringIds.upcoming_event_inactive_text);
        }

        /**
         * locationToggleSubtitle forwards here, so both places read
         * SEMANTICS_settings_beacons_subtitle.
         */
        public static String settingsBeaconsSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_beacons_subtitle", StringIds.settings_beacons_subtitle);
        }

        /** The privacy screen's toggles and sections under the names its fragment calls. */
        public static String directoryToggleTitle() {
            // None of the getters in this block has a key of its own. Each returns another
            // getter's result and so takes over that getter's key and fallback. Changing, say,
            // SEMANTICS_settings_push_optin changes both the settings text and the directory
            // toggle.
            return settingsPushOptin();
        }

        public static String directoryToggleSubtitle() {
            return settingsPushOptinSubtitle();
        }

        /**
         * Reads the beacon keys through settingsBeacons. The location toggle and the beacon
         * setting cannot be given different texts without changing this method.
         */
        public static String locationToggleTitle() {
            return settingsBeacons();
        }

        public static String locationToggleSubtitle() {
            return settingsBeaconsSubtitle();
        }

        /**
         * Forwards to settingsAnalyticsSectionTitle, which is declared further down. Static
         * methods resolve regardless of their order in the class.
         */
        public static String photoSocialSectionTitle() {
            return settingsAnalyticsSectionTitle();
        }

        public static String photoToggleTitle() {
            return settingsAnalyticsOptinTitle();
        }

        public static String socialToggleTitle() {
            return settingsAnalyticsUserTrackingOptinTitle();
        }

        /**
         * Returns the terms-and-conditions text as the info section's body, through that getter's
         * key and resource.
         */
        public static String infoSectionText() {
            return settingsTermsConditionsText();
        }

        /**
         * Forwards to filterScreenCategories. The favorites header just below instead reads its
         * own key.
         */
        public static String categoriesHeader() {
            return filterScreenCategories();
        }

        /**
         * The fallback is the fixed English literal "Favorites" rather than a string resource. An
         * unset key therefore always yields that word.
         */
        public static String favoritesHeader() {
            return Settings.getStringOrDefault("SEMANTICS_filter_screen_favorites", "Favorites");
        }

        /**
         * Same literal-fallback pattern, giving "Sponsors" when the key is unset.
         */
        public static String detailEventTypeHeaderSponsor() {
            return Settings.getStringOrDefault("SEMANTICS_detail_event_type_header_sponsor", "Sponsors");
        }

        public static String genericErrorMsg() {
            return Settings.getStringResDefault("SEMANTICS_generic_error_msg", StringIds.generic_error_msg);
        }

        public static String upcomingEventInactiveTitle() {
            return Settings.getStringResDefault("SEMANTICS_upcoming_event_inactive_title", StringIds.upcoming_event_inactive_title);
        }

        public static String settingsDirectMessageOptin() {
            return Settings.getStringResDefault("SEMANTICS_settings_direct_message_optin", StringIds.settings_direct_message_optin);
        }

        public static String detailShareNoteEmailSubject() {
            return Settings.getStringNoDefault("SEMANTICS_detail_share_note_email_subject");
        }

        public static String favoriteConflictAlertMessageFavorite() {
            return Settings.getStringResDefault("SEMANTICS_favorite_conflict_alert_message_favorite", StringIds.favorite_conflict_alert_message_favorite);
        }

        public static String qrAlertViewControllerInstructions() {
            return Settings.getStringResDefault("SEMANTICS_qr_alert_view_controller_instructions", StringIds.qr_alert_view_controller_instructions);
        }

        public static String settingsDirectMessageOptinSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_direct_message_optin_subtitle", StringIds.settings_direct_message_optin_subtitle);
        }

        /**
         * The type is spliced in as given, without the lowercasing that detailEventSubtitle
         * applies, so "Speaker" and "speaker" read different keys. A null type concatenates as
         * "null" and reads "SEMANTICS_detail_null_action_call" rather than throwing. Either way,
         * the resource covers an unset key.
         */
        public static String detailActionCall(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_call", StringIds.detail_action_call);
        }

        public static String favoriteConflictAlertMessageUnfavorite() {
            return Settings.getStringResDefault("SEMANTICS_favorite_conflict_alert_message_unfavorite", StringIds.favorite_conflict_alert_message_unfavorite);
        }

        public static String qrCodeScannerInstructionalTitle() {
            return Settings.getStringResDefault("SEMANTICS_qr_code_scanner_instructional_title", StringIds.qr_code_scanner_instructional_title);
        }

        public static String settingsDirectMessageOptout() {
            return Settings.getStringResDefault("SEMANTICS_settings_direct_message_optout", StringIds.settings_direct_message_optout);
        }

        /**
         * Same key scheme as detailActionCall: "SEMANTICS_detail_" plus the type as given plus the
         * action suffix, with one shared resource for every type.
         */
        public static String detailActionExchangeEmail(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_exchange_email", StringIds.detail_action_exchange_email);
        }

        public static String notesEmptySubtitle() {
            return Settings.getStringResDefault("SEMANTICS_notes_empty_subtitle", StringIds.notes_empty_subtitle);
        }

        public static String rateThisApp() {
            return Settings.getStringResDefault("SEMANTICS_rate_this_app", StringIds.rate_this_app);
        }

        public static String settingsEmailOptin() {
            return Settings.getStringResDefault("SEMANTICS_settings_email_optin", StringIds.settings_email_optin);
        }

        /**
         * Each type can name its own store-link label. Types without a key all share
         * StringIds.detail_action_google_play.
         */
        public static String detailActionGooglePlay(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_google_play", StringIds.detail_action_google_play);
        }

        public static String notesEmptyTitle() {
            return Settings.getStringResDefault("SEMANTICS_notes_empty_title", StringIds.notes_empty_title);
        }

        public static String register() {
            return Settings.getStringResDefault("SEMANTICS_register", StringIds.register);
        }

        public static String settingsEmailOptinSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_email_optin_subtitle", StringIds.settings_email_optin_subtitle);
        }

        /**
         * The social-link getters here and below follow the same type-in-key scheme. Their
         * suffixes differ only in the network name.
         */
        public static String detailActionViewFacebook(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_view_facebook", StringIds.detail_action_view_facebook);
        }

        public static String notesEditExportButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_notes_edit_export_button_title", StringIds.notes_edit_export_button_title);
        }

        public static String registered() {
            return Settings.getStringResDefault("SEMANTICS_registered", StringIds.registered);
        }

        public static String settingsEmailOptout() {
            return Settings.getStringResDefault("SEMANTICS_settings_email_optout", StringIds.settings_email_optout);
        }

        public static String detailActionViewLinkedin(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_view_linkedin", StringIds.detail_action_view_linkedin);
        }

        public static String notesFooterExportButton() {
            return Settings.getStringResDefault("SEMANTICS_notes_footer_export_button", StringIds.notes_footer_export_button);
        }

        public static String registrationClosed() {
            return Settings.getStringResDefault("SEMANTICS_registration_closed", StringIds.registration_closed);
        }

        public static String settingsHybridAtHomeText() {
            return Settings.getStringResDefault("SEMANTICS_settings_hybrid_at_home_text", StringIds.settings_hybrid_at_home_text);
        }

        public static String detailActionViewTwitter(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_view_twitter", StringIds.detail_action_view_twitter);
        }

        public static String notesEditPlaceholderText() {
            return Settings.getStringResDefault("SEMANTICS_notes_edit_placeholder_text", StringIds.notes_edit_placeholder_text);
        }

        public static String registrationConflictAffirmativeButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_affirmative_button_title", StringIds.registration_conflict_affirmative_button_title);
        }

        public static String settingsHybridInPersonText() {
            return Settings.getStringResDefault("SEMANTICS_settings_hybrid_in_person_text", StringIds.settings_hybrid_in_person_text);
        }

        public static String accountHelpActionPasswordlessLoginButton() {
            return Settings.getStringResDefault("SEMANTICS_account_help_action_passwordless_login_button", StringIds.account_help_action_passwordless_login_button);
        }

        /**
         * Type "exhibitor" reads "SEMANTICS_detail_exhibitor_action_visit_website". If that key is
         * unset, the shared visit-website resource is returned.
         */
        public static String detailActionVisitWebsite(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_visit_website", StringIds.detail_action_visit_website);
        }

        public static String registrationConflictAlertMessageRegister() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_alert_message_register", StringIds.registration_conflict_alert_message_register);
        }

        public static String registrationConflictAlertTitle() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_alert_title", StringIds.registration_conflict_alert_title);
        }

        public static String settingsHybridSectionTitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_hybrid_section_title", StringIds.settings_hybrid_section_title);
        }

        public static String accountHelpActionPasswordlessLoginSent() {
            return Settings.getStringResDefault("SEMANTICS_account_help_action_passwordless_login_sent", StringIds.account_help_action_passwordless_login_sent);
        }

        /**
         * Last of the per-type action labels, following the same scheme and the same null-type
         * behaviour.
         */
        public static String detailActionWatchVideo(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_action_watch_video", StringIds.detail_action_watch_video);
        }

        public static String registrationConflictAlertMessageUnregister() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_alert_message_unregister", StringIds.registration_conflict_alert_message_unregister);
        }

        /**
         * Reads its own key but falls back to registration_conflict_affirmative_button_title. With
         * both keys unset, the single and multiple conflict dialogs use the same button text.
         */
        public static String registrationConflictMultipleAlertAffirmativeButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_multiple_alert_affirmative_button_title", StringIds.registration_conflict_affirmative_button_title);
        }

        public static String settingsNotificationSectionSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_notification_section_subtitle", StringIds.settings_notification_section_subtitle);
        }

        public static String actionLinksDisabledMessage() {
            return Settings.getStringResDefault("SEMANTICS_action_links_disabled_message", StringIds.action_links_disabled_message);
        }

        /**
         * The fallback is add_to_my_favorites, the same resource addToMyFavorites uses. An unset
         * per-type key matches that general label.
         */
        public static String detailFavoriteAdd(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_favorite_add", StringIds.add_to_my_favorites);
        }

        public static String registrationConflictRegistrationInProgressAlertMessage() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_registration_in_progress_alert_message", StringIds.registration_conflict_registration_in_progress_alert_message);
        }

        public static String registrationConflictMultipleAlertMessage() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_multiple_alert_message", StringIds.registration_conflict_multiple_alert_message);
        }

        public static String settingsNotificationSectionTitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_notification_section_title", StringIds.settings_notification_section_title);
        }

        public static String actionLinksDisabledTitle() {
            return Settings.getStringResDefault("SEMANTICS_action_links_disabled_title", StringIds.action_links_disabled_title);
        }

        /**
         * Unlike detailFavoriteAdd, the added state has its own resource, detail_favorite_added.
         */
        public static String detailFavoriteAdded(String type) {
            return Settings.getStringResDefault("SEMANTICS_detail_" + type + "_favorite_added", StringIds.detail_favorite_added);
        }

        public static String tagSelectionSearchPlaceholderText() {
            return Settings.getStringResDefault("SEMANTICS_tag_selection_search_placeholder_text", StringIds.tag_selection_search_placeholder_text);
        }

        public static String registrationConflictMultipleAlertNegativeButtonTitle() {
            // The fallback is the framework's android.R.string.cancel rather than a StringIds
            // entry, so an unset key gives the platform's own cancel text.
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_multiple_alert_negative_button_title", android.R.string.cancel);
        }

        public static String settingsAnalyticsSectionTitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_analytics_section_title", StringIds.settings_analytics_section_title);
        }

        public static String actionNoPermissionMessage() {
            return Settings.getStringResDefault("SEMANTICS_action_no_permission_message", StringIds.action_no_permission_message);
        }

        /**
         * Only the stub is lowercased; the category goes in as given. Category "exhibitor" with
         * stub "Gold" reads "SEMANTICS_detail_exhibitor_gold_subtitle". A null stub throws at
         * toLowerCase, while a null category becomes "null" in the key.
         */
        public static String detailCategorySubtitle(String category, String stub) {
            return Settings.getStringNoDefault("SEMANTICS_detail_" + category + "_" + stub.toLowerCase() + "_subtitle");
        }

        /**
         * The fallback comes from the caller, so an unset key returns multiLanguageAddition as
         * passed, including null. eventCategoryAllCellText follows the same rule, and
         * categoryAllCellText uses a resource instead.
         */
        public static String indexCategoryAllCellText(String multiLanguageAddition) {
            return Settings.getStringOrDefault("SEMANTICS_index_category_all_cell_text", multiLanguageAddition);
        }

        public static String registrationConflictMultipleAlertTitle() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_multiple_alert_title", StringIds.registration_conflict_multiple_alert_title);
        }

        public static String settingsPushLocation() {
            return Settings.getStringResDefault("SEMANTICS_settings_push_location", StringIds.settings_push_location);
        }

        public static String actionbarVenueListText() {
            return Settings.getStringResDefault("SEMANTICS_actionbar_venue_list_text", StringIds.actionbar_venue_list_text);
        }

        /**
         * Title twin of detailCategorySubtitle, with the same lowercasing and the same null rules.
         * No fallback is passed.
         */
        public static String detailCategoryTitle(String category, String stub) {
            return Settings.getStringNoDefault("SEMANTICS_detail_" + category + "_" + stub.toLowerCase() + "_title");
        }

        public static String internetConnectionRequired() {
            return Settings.getStringResDefault("SEMANTICS_internet_connection_required", StringIds.internet_connection_required);
        }

        /**
         * Also falls back to the framework cancel string, matching the multiple-conflict negative
         * button when both keys are unset.
         */
        public static String registrationConflictNegativeButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_negative_button_title", android.R.string.cancel);
        }

        public static String settingsPushLocationSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_push_location_subtitle", StringIds.settings_push_location_subtitle);
        }

        /**
         * Falls back to the literal "Map", while actionbarVenueListText above falls back to a
         * resource.
         */
        public static String actionbarVenueMapText() {
            return Settings.getStringOrDefault("SEMANTICS_actionbar_venue_map_text", "Map");
        }

        public static String detailVenueActionGetDirections() {
            return Settings.getStringResDefault("SEMANTICS_detail_venue_action_get_directions", StringIds.detail_venue_action_get_directions);
        }

        public static String interstitialSkipButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_interstitial_skip_button_title", StringIds.interstitial_skip_button_title);
        }

        public static String registrationConflictRemovalError() {
            return Settings.getStringResDefault("SEMANTICS_registration_conflict_removal_error", StringIds.registration_conflict_removal_error);
        }

        public static String settingsPushOptin() {
            return Settings.getStringResDefault("SEMANTICS_settings_push_optin", StringIds.settings_push_optin);
        }

        public static String actionsGameHeaderScoreHeading() {
            return Settings.getStringResDefault("SEMANTICS_actions_game_header_score_heading", StringIds.actions_game_header_score_heading);
        }

        /**
         * editProfileButtonTitle uses this as its fallback, so this key can also change the
         * profile edit button.
         */
        public static String editButton() {
            return Settings.getStringResDefault("SEMANTICS_edit_button", StringIds.edit_button);
        }

        public static String introButtonNext() {
            return Settings.getStringResDefault("SEMANTICS_intro_button_next", StringIds.intro_button_next);
        }

        public static String registrationPending() {
            return Settings.getStringResDefault("SEMANTICS_registration_pending", StringIds.registration_pending);
        }

        public static String settingsPushOptinSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_settings_push_optin_subtitle", StringIds.settings_push_optin_subtitle);
        }

        /**
         * No fallback. An unset key leaves the rules text entirely to Settings' default.
         */
        public static String actionsRules() {
            return Settings.getStringNoDefault("SEMANTICS_actions_rules");
        }

        /**
         * Two-level chain: this key, then SEMANTICS_edit_button, then StringIds.edit_button.
         * editButton() runs before the lookup on every call.
         */
        public static String editProfileButtonTitle() {
            return Settings.getStringOrDefault("SEMANTICS_edit_profile_button_title", editButton());
        }

        public static String invalidEventText() {
            return Settings.getStringResDefault("SEMANTICS_invalid_event_text", StringIds.invalid_event_text);
        }

        /**
         * The fallback is a fixed English sentence, used as-is whenever the key is unset.
         */
        public static String registrationRestrictionMessage() {
            return Settings.getStringOrDefault("SEMANTICS_registration_restriction_message", "Please register for this session via the website.");
        }

        public static String streamAnonymousName() {
            return Settings.getStringResDefault("SEMANTICS_stream_anonymous_name", StringIds.stream_anonymous_name);
        }

        public static String actionsScanMethodPromptManualHint() {
            return Settings.getStringResDefault("SEMANTICS_actions_scan_method_prompt_manual_hint", StringIds.actions_scan_method_prompt_manual_hint);
        }

        public static String editProfileDialogTitle() {
            return Settings.getStringResDefault("SEMANTICS_edit_profile_dialog_title", StringIds.edit_profile_dialog_title);
        }

        public static String locationUnavailableCheckConnection() {
            return Settings.getStringResDefault("SEMANTICS_location_unavailable_check_connection", StringIds.location_unavailable_check_connection);
        }

        public static String registrationUnauthorizedMessage() {
            return Settings.getStringResDefault("SEMANTICS_registration_unauthorized_message", StringIds.registration_unauthorized_message);
        }

        public static String streamModeratorName() {
            return Settings.getStringResDefault("SEMANTICS_stream_moderator_name", StringIds.stream_moderator_name);
        }

        public static String actionsScanMethodPromptManualMessage() {
            return Settings.getStringResDefault("SEMANTICS_actions_scan_method_prompt_manual_message", StringIds.actions_scan_method_prompt_manual_message);
        }

        public static String emptyViewNoResultsTitle() {
            return Settings.getStringResDefault("SEMANTICS_empty_view_no_results_title", StringIds.empty_view_no_results_title);
        }

        public static String loginDialogFailureDialogMessage() {
            return Settings.getStringResDefault("SEMANTICS_login_dialog_failure_dialog_message", StringIds.login_dialog_failure_dialog_message);
        }

        public static String removeFromMyFavorites() {
            return Settings.getStringResDefault("SEMANTICS_remove_from_my_favorites", StringIds.remove_from_my_favorites);
        }

        public static String loginDialogAccountHelpText() {
            return Settings.getStringResDefault("SEMANTICS_login_dialog_account_help_text", StringIds.login_dialog_account_help_text);
        }

        public static String addToMyFavorites() {
            return Settings.getStringResDefault("SEMANTICS_add_to_my_favorites", StringIds.add_to_my_favorites);
        }

        /**
         * The fallback comes from the caller, as in indexCategoryAllCellText, but the key is
         * different, so the two cells can be set apart.
         */
        public static String eventCategoryAllCellText(String multiLanguageAddition) {
            return Settings.getStringOrDefault("SEMANTICS_event_category_all_cell_text", multiLanguageAddition);
        }

        public static String loginErrorGenericMessage() {
            return Settings.getStringResDefault("SEMANTICS_login_error_generic_message", StringIds.login_error_generic_message);
        }

        public static String favoriteRemoveVote() {
            return Settings.getStringResDefault("SEMANTICS_favorite_remove_vote", StringIds.favorite_remove_vote);
        }

        public static String loginDialogSupportText() {
            return Settings.getStringResDefault("SEMANTICS_login_dialog_support_text", StringIds.login_dialog_support_text);
        }

        public static String aroundMeToggle() {
            return Settings.getStringResDefault("SEMANTICS_around_me_toggle", StringIds.around_me_toggle);
        }

        /**
         * The two export-email titles pass no fallback. Their unset result is whatever Settings
         * returns for a missing key.
         */
        public static String exportEmailSectionsNotesTitle() {
            return Settings.getStringNoDefault("SEMANTICS_export_email_sections_notes_title");
        }

        public static String loginErrorMandatoryPassword() {
            return Settings.getStringResDefault("SEMANTICS_login_error_mandatory_password", StringIds.login_error_mandatory_password);
        }

        public static String rootedButtonClose() {
            return Settings.getStringResDefault("SEMANTICS_rooted_button_close", StringIds.rooted_button_close);
        }

        public static String loginDialogForgotPasswordText() {
            return Settings.getStringResDefault("SEMANTICS_login_dialog_forgot_password_text", StringIds.login_dialog_forgot_password_text);
        }

        public static String attendeeCategorySelectionMessage() {
            return Settings.getStringResDefault("SEMANTICS_attendee_category_selection_message", StringIds.attendee_category_selection_message);
        }

        public static String exportEmailSectionsTitle() {
            return Settings.getStringNoDefault("SEMANTICS_export_email_sections_title");
        }

        public static String loginErrorMandatoryUsername() {
            return Settings.getStringResDefault("SEMANTICS_login_error_mandatory_username", StringIds.login_error_mandatory_username);
        }

        public static String rootedMessage() {
            return Settings.getStringResDefault("SEMANTICS_rooted_message", StringIds.rooted_message);
        }

        public static String loginDialogSignUpText() {
            return Settings.getStringResDefault("SEMANTICS_login_dialog_sign_up_text", StringIds.login_dialog_sign_up_text);
        }

        public static String attendeeDeepLinkTitle() {
            return Settings.getStringResDefault("SEMANTICS_attendee_deep_link_title", StringIds.attendee_deep_link_title);
        }

        public static String favoriteAlertMessage() {
            return Settings.getStringResDefault("SEMANTICS_favorite_alert_message", StringIds.favorite_alert_message);
        }

        public static String loginHintPassword() {
            return Settings.getStringResDefault("SEMANTICS_login_hint_password", StringIds.login_hint_password);
        }

        public static String rootedTitle() {
            return Settings.getStringResDefault("SEMANTICS_rooted_title", StringIds.rooted_title);
        }

        public static String settingsTermsConditionsText() {
            return Settings.getStringResDefault("SEMANTICS_settings_terms_conditions_text", StringIds.settings_terms_conditions_text);
        }

        public static String attendeeDirectMessageEmpty() {
            return Settings.getStringResDefault("SEMANTICS_attendee_direct_message_empty", StringIds.attendee_direct_message_empty);
        }

        public static String favoriteAlertTitle() {
            return Settings.getStringResDefault("SEMANTICS_favorite_alert_title", StringIds.favorite_alert_title);
        }

        public static String loginHintUsername() {
            return Settings.getStringResDefault("SEMANTICS_login_hint_username", StringIds.login_hint_username);
        }

        /**
         * Three-step chain: this key, then SEMANTICS_search_empty_event_subtitle, then the event
         * resource. The event getter is called before the lookup, even when this key is set.
         */
        public static String searchEmptyAttendeeSubtitle() {
            return Settings.getStringOrDefault("SEMANTICS_search_empty_attendee_subtitle", searchEmptyEventSubtitle());
        }

        public static String titleListFavoritesAttendee() {
            return Settings.getStringResDefault("SEMANTICS_title_list_favorites_attendee", StringIds.title_list_favorites_attendee);
        }

        public static String attendeeListAttendeesTitle() {
            return Settings.getStringOrDefault("SEMANTICS_attendee_list_attendees_title", "");
        }

        /**
         * The literal "Tier" is the fallback. The degree labels above use resources instead.
         */
        public static String favoriteDegreeTier() {
            return Settings.getStringOrDefault("SEMANTICS_favorite_degree_tier", "Tier");
        }

        public static String loginSubtitleInfoInstructions() {
            return Settings.getStringResDefault("SEMANTICS_login_subtitle_info_instructions", StringIds.login_subtitle_info_instructions);
        }

        public static String searchEmptyAttendeeTitle() {
            return Settings.getStringOrDefault("SEMANTICS_search_empty_attendee_title", searchEmptyEventTitle());
        }

        public static String titleListFeedback() {
            return Settings.getStringResDefault("SEMANTICS_title_list_feedback", StringIds.title_list_feedback);
        }

        public static String attendeeListNoBadge() {
            return Settings.getStringResDefault("SEMANTICS_attendee_list_no_badge", StringIds.attendee_list_no_badge);
        }

        public static String syncFavoritableAlertMessage() {
            return Settings.getStringResDefault("SEMANTICS_sync_favoritable_alert_message", StringIds.sync_favoritable_alert_message);
        }

        public static String loginInfoInstructions() {
            return Settings.getStringResDefault("SEMANTICS_login_info_instructions", StringIds.login_info_instructions);
        }

        /**
         * Shared fallback for the attendee, event-type and venue empty-search subtitles. Setting
         * this key changes all of them wherever their own keys are unset.
         */
        public static String searchEmptyEventSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_search_empty_event_subtitle", StringIds.search_empty_event_subtitle);
        }

        public static String cancelRegistration() {
            return Settings.getStringResDefault("SEMANTICS_cancel_registration", StringIds.cancel_registration);
        }

        public static String attendeeLoginButtonTitle() {
            return Settings.getStringResDefault("SEMANTICS_attendee_login_button_title", StringIds.attendee_login_button_title);
        }

        public static String favorited() {
            return Settings.getStringResDefault("SEMANTICS_favorited", StringIds.favorited);
        }

        public static String loginMethodScanner() {
            return Settings.getStringOrDefault("SEMANTICS_login_method_scanner", "Scanner");
        }

        /**
         * Shared fallback for the attendee, event-type and venue empty-search titles, in the same
         * way as the event subtitle.
         */
        public static String searchEmptyEventTitle() {
            return Settings.getStringResDefault("SEMANTICS_search_empty_event_title", StringIds.search_empty_event_title);
        }

        public static String venueNameFallback() {
            return Settings.getStringResDefault("SEMANTICS_venue_name_fallback", StringIds.venue_name_fallback);
        }

        public static String attendeeSearchHeader() {
            return Settings.getStringResDefault("SEMANTICS_attendee_search_header", StringIds.attendee_search_header);
        }

        /**
         * Reads the text and uses it as a java.util.Formatter pattern. With "Ranked %d" and rank
         * 3, it returns "Ranked 3".
         */
        public static String favoritedRank(Integer rank) {
            final String text = Settings.getStringResDefault("SEMANTICS_favorited_rank", StringIds.favorited_rank);

            // A null rank prints as "null" under %d or %s. A configured text without a specifier
            // ignores the rank. A literal percent sign must be written as "%%" in the configured
            // text, or formatting throws.
            return String.format(text, rank);
        }

        public static String loginPromptSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_login_prompt_subtitle", StringIds.login_prompt_subtitle);
        }

        public static String searchEmptyEventTypeSubtitle() {
            return Settings.getStringOrDefault("SEMANTICS_search_empty_event_type_subtitle", searchEmptyEventSubtitle());
        }

        /**
         * The key, SEMANTICS_favorite_vote_for_this, differs from the method name. Configure that
         * key to change this title.
         */
        public static String favoriteVoteTitle() {
            return Settings.getStringResDefault("SEMANTICS_favorite_vote_for_this", StringIds.favorite_vote_for_this);
        }

        public static String attendeesPermissionViewSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_attendees_permission_view_subtitle", StringIds.no_permission_attendee_list);
        }

        public static String favoritesEmptySubtitle() {
            return Settings.getStringResDefault("SEMANTICS_favorites_empty_subtitle", StringIds.favorites_empty_subtitle);
        }

        public static String loginPromptTitle() {
            return Settings.getStringResDefault("SEMANTICS_login_prompt_title", StringIds.login_prompt_title);
        }

        public static String searchEmptyEventTypeTitle() {
            return Settings.getStringOrDefault("SEMANTICS_search_empty_event_type_title", searchEmptyEventTitle());
        }

        /**
         * Reads the same key as favoriteVote but has a different resource. With the key set, both
         * return the same text; with it unset, they differ.
         */
        public static String favoriteVoteLabel() {
            return Settings.getStringResDefault("SEMANTICS_favorite_vote", StringIds.favorite_vote_label);
        }

        public static String beaconInRangeTitle() {
            return Settings.getStringResDefault("SEMANTICS_beacon_in_range_title", StringIds.beacon_in_range_title);
        }

        public static String favoritesEmptyTitle() {
            return Settings.getStringResDefault("SEMANTICS_favorites_empty_title", StringIds.favorites_empty_title);
        }

        public static String loginTitle() {
            return Settings.getStringResDefault("SEMANTICS_login_title", StringIds.login_title);
        }

        public static String searchEmptyVenueSubtitle() {
            return Settings.getStringOrDefault("SEMANTICS_search_empty_venue_subtitle", searchEmptyEventSubtitle());
        }

        /**
         * Falls back to a fixed English sentence rather than a resource.
         */
        public static String votingAlreadyVoted() {
            return Settings.getStringOrDefault("SEMANTICS_voting_already_voted", "You already voted in this category, please unselect your vote before.");
        }

        public static String beaconNotificationTitle() {
            return Settings.getStringResDefault("SEMANTICS_beacon_notification_title", StringIds.beacon_notification_title);
        }

        public static String favoritesLoginSubtitle() {
            return Settings.getStringResDefault("SEMANTICS_favorites_login_subtitle", StringIds.favorites_login_subtitle);
        }

        public static String logoutSwitchEvents() {
            return Settings.getStringResDefault("SEMANTICS_logout_switch_events", StringIds.logout_switch_events);
        }

        public static String searchEmptyVenueTitle() {
            return Settings.getStringOrDefault("SEMANTICS_search_empty_venue_title", searchEmptyEventTitle());
        }

        /**
         * No fallback, and a different key from introButtonNext, which has a resource. The two
         * next-button texts can diverge.
         */
        public static String buttonIntroNext() {
            return Settings.getStringNoDefault("SEMANTICS_button_intro_next");
        }

        public static String favoritesLoginTitle() {
            return Settings.getStringResDefault("SEMANTICS_favorites_login_title", StringIds.favorites_login_title);
        }

        public static String mapDownloadText() {
            return Settings.getStringResDefault("SEMANTICS_map_download_text", StringIds.map_download_text);
        }

        /**
         * Falls back to an empty string. searchVenueHeaderM passes no fallback at all, so the two
         * headers can differ when unset.
         */
        public static String searchEventHeaderM() {
            return Settings.getStringOrDefault("SEMANTICS_search_event_header_M", "");
        }

        /**
         * A resource fallback with no parameter. The index and event variants instead take the
         * caller's text.
         */
        public static String categoryAllCellText() {
            return Settings.getStringResDefault("SEMANTICS_category_all_cell_text", StringIds.category_all_cell_text);
        }

        public static String favoritesTbaSection() {
            return Settings.getStringResDefault("SEMANTICS_favorites_tba_section", StringIds.favorites_tba_section);
        }

        public static String mapInstallText() {
            return Settings.getStringResDefault("SEMANTICS_map_install_text", StringIds.map_install_text);
        }

        /**
         * Empty-string fallback, like the event header. An unset key gives "".
         */
        public static String searchIndexHeaderM() {
            return Settings.getStringOrDefault("SEMANTICS_search_index_header_M", "");
        }

        public static String changeFavoriteRank() {
            return Settings.getStringResDefault("SEMANTICS_change_favorite_rank", StringIds.change_favorite_rank);
        }

        /**
         * No counterpart to feedbackCellYesButton. Each reads its own key, so the two buttons can
         * be set apart.
         */
        public static String feedbackCellNoButton() {
            return Settings.getStringResDefault("SEMANTICS_feedback_cell_no_button", StringIds.feedback_cell_no_button);
        }

        public static String mapOverlayUnavailableToast() {
            return Settings.getStringResDefault("SEMANTICS_map_overlay_unavailable_toast", StringIds.map_overlay_unavailable_toast);
        }

        /**
         * Search field placeholder, read like the other resource-backed getters: its own key
         * first, then StringIds.search_placeholder.
         */
        public static String searchPlaceholder() {
            return Settings.getStringResDefault("SEMANTICS_search_placeholder", StringIds.search_placeholder);
        }

    }
