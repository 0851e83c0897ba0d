/*
 * State of the activity details screen: its view state and the activity, or null when none is
 * held.
 */
package zenritia

import app.attendee.JourneyActivity

data class JourneyActivityDetailsUiState(
    val detailViewState: DetailViewState,
    val journeyActivity: JourneyActivity? = null,
)
