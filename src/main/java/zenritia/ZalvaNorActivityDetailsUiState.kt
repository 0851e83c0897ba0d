package zenritia

import app.attendee.ZalvaNorActivity

/**
 * Starts in Loading with no activity; the activity stays null until a result arrives.
 */
data class ZalvaNorActivityDetailsUiState(
    val detailViewState: DetailViewState,
    val zalvaNorActivity: ZalvaNorActivity? = null,
)
