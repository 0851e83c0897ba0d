/*
 * Each getter returns one text. The empty view has empty, error and login states, each with a
 * title and subtitle, and login also has a call to action.
 */
package app.res

/**
 * Texts of the surveys screen.
 */
interface SurveysStrings {
  fun getSubmitButtonTitle(): String

  fun getSubmitButtonSubmittedTitle(): String

  fun getDetailsSectionTitle(): String

  fun getDetailsSectionSubtitle(): String

  fun getEmptyViewEmptyTitle(): String

  fun getEmptyViewEmptySubtitle(): String

  fun getEmptyViewErrorTitle(): String

  fun getEmptyViewErrorSubtitle(): String

  fun getEmptyViewLoginTitle(): String

  fun getEmptyViewLoginSubtitle(): String

  fun getEmptyViewLoginCallToAction(): String
}
