/*
 * Holds string resource ids, not texts: each property is an Int that still has to be resolved
 * through Resources. The ids cover the instructions, login and no-result headers, the permission
 * and badge notices, and the action's title and its description for each action state.
 */
package recommendations2

/**
 * Default texts of the matches screen, used when the event sets no SEMANTICS_ value.
 */
object RecommendationStrings {
    val instructionsTitle = R.string.matches_instructions_title
    val loginTitle = R.string.matches_login_title
    val noResultsTitle = R.string.matches_no_results_title
    val attendeeListPermission = R.string.matches_attendee_list_permission
    val noBadge = R.string.matches_no_badge
    val descriptionMatches = R.string.matches_description
    val actionTitle = R.string.matches_action_title
    val actionDefaultDescription = R.string.matches_action_default_description
    val actionSelectedDescription = R.string.matches_action_selected_description
    val actionLoggedOutDescription = R.string.matches_action_logged_out_description
    val actionLoginRequiredDescription = R.string.matches_action_login_required_description
    val actionOptedOutDescription = R.string.matches_action_opted_out_description
}
