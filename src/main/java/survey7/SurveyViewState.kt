/*
 * Immutable survey state whose defaults give an idle, empty state with no error.
 */
package survey7

import survey6.SurveyItem

data class SurveyViewState(
    val login: Boolean = false,
    val loading: Boolean = false,
    val data: List<SurveyItem> = emptyList(),
    val error: Throwable? = null,
    val submitSuccess: Boolean = false,
)
