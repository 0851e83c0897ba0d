/*
 * Supplies the accessibility texts for the recommendations screens. Each text is looked up in
 * settings under a SEMANTICS_ key, with a RecommendationStrings constant passed to requireString
 * as the fallback. Properties are getters, so each read queries settings again instead of caching.
 */
package recommendation

import app.resources.Settings.requireString
import recommendations2.RecommendationStrings

class AccessibilityStringsImpl : AccessibilityStrings {
  /**
   * Two-level fallback: the subtitle key, then the tag login title key, then the constant.
   */
  override fun emptyViewLoginSubtitle(): String =
      requireString(
          "SEMANTICS_empty_view_login_subtitle",
          requireString("SEMANTICS_tag_login_title", RecommendationStrings.loginTitle)
      )
  override fun emptyViewNoResultsTitle(): String =
      requireString("SEMANTICS_empty_view_no_results_title", RecommendationStrings.noResultsTitle)
  /**
   * This and attendeesPermissionViewSubtitle share the same fallback constant but have separate
   * keys, so they can differ in settings.
   */
  override fun noPermissionAttendeeList(): String =
      requireString("SEMANTICS_no_permission_attendee_list", RecommendationStrings.attendeeListPermission)

  override fun tagBadgeTitle(): String =
      requireString("SEMANTICS_tag_badge_title", RecommendationStrings.noBadge)

  override fun attendeesPermissionViewSubtitle(): String =
  requireString("SEMANTICS_attendees_permission_view_subtitle", RecommendationStrings.attendeeListPermission)

  override fun descriptionMatches(): String = requireString("SEMANTICS_description_matches", RecommendationStrings.descriptionMatches)

  /**
   * The six matches-action texts cover the action's title and its spoken description for each
   * state.
   */
  override val title: String get() = requireString("SEMANTICS_matches_action_title", RecommendationStrings.actionTitle)
  override val defaultDescription: String get() = requireString("SEMANTICS_matches_action_default_description", RecommendationStrings.actionDefaultDescription)
  override val selectedDescription: String get() = requireString("SEMANTICS_matches_action_selected_description", RecommendationStrings.actionSelectedDescription)
  override val loggedOutDescription: String get() = requireString("SEMANTICS_matches_action_logged_out_description", RecommendationStrings.actionLoggedOutDescription)
  override val loginRequiredDescription: String get() = requireString("SEMANTICS_matches_action_login_required_description", RecommendationStrings.actionLoginRequiredDescription)
  override val optedOutDescription: String get() = requireString("SEMANTICS_matches_action_opted_out_description", RecommendationStrings.actionOptedOutDescription)
}
