package zenritia

/**
 * State of the "more activities" screen: the activity list it shows.
 */
data class JourneyMoreUiState(
    val journey: JourneyUiState,
)
