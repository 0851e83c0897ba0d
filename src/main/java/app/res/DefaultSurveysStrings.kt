/*
 * Supplies every surveys label from Settings. Each getter calls requireString with a SEMANTICS_
 * key and passes the matching bundled string resource as its second argument.
 */
package app.res

import android.content.Context
import app.resources.Settings.requireString

/**
 * App strings impl for Surveys
 */
open class DefaultSurveysStrings(private val context: Context) : SurveysStrings {
  /**
   * The resource string is resolved on every call, even when the setting exists, because it is an
   * eagerly evaluated argument.
   */
  override fun getSubmitButtonTitle(): String =
      requireString("SEMANTICS_surveys_submit_button_title", context.getString(R.string.surveys_submit_button_title))

  /**
   * This is the submit button label shown once the survey has been submitted.
   */
  override fun getSubmitButtonSubmittedTitle(): String =
      requireString("SEMANTICS_surveys_submit_button_submitted_title", context.getString(R.string.surveys_submit_button_submitted_title))

  override fun getDetailsSectionTitle(): String =
    requireString("SEMANTICS_surveys_details_section_title", context.getString(R.string.surveys_details_section_title))

  override fun getDetailsSectionSubtitle(): String =
    requireString("SEMANTICS_surveys_details_section_subtitle", context.getString(R.string.surveys_details_section_subtitle))

  /**
   * The empty view has three title and subtitle pairs: empty, error and login.
   */
  override fun getEmptyViewEmptyTitle(): String =
    requireString("SEMANTICS_surveys_empty_view_empty_title", context.getString(R.string.surveys_empty_view_empty_title))

  override fun getEmptyViewEmptySubtitle(): String =
    requireString("SEMANTICS_surveys_empty_view_error_subtitle", context.getString(R.string.surveys_empty_view_empty_subtitle))

  override fun getEmptyViewErrorTitle(): String =
    requireString("SEMANTICS_surveys_empty_view_error_title", context.getString(R.string.surveys_empty_view_error_title))

  override fun getEmptyViewErrorSubtitle(): String =
    requireString("SEMANTICS_surveys_empty_view_error_subtitle", context.getString(R.string.surveys_empty_view_error_subtitle))

  /**
   * The login variant also has a call-to-action label, read below.
   */
  override fun getEmptyViewLoginTitle(): String =
    requireString("SEMANTICS_surveys_empty_view_login_title", context.getString(R.string.surveys_empty_view_login_title))

  override fun getEmptyViewLoginSubtitle(): String =
    requireString("SEMANTICS_surveys_empty_view_login_subtitle", context.getString(R.string.surveys_empty_view_login_subtitle))

  override fun getEmptyViewLoginCallToAction(): String =
    requireString("SEMANTICS_surveys_empty_view_login_call_to_action", context.getString(R.string.surveys_empty_view_login_call_to_action))
}
