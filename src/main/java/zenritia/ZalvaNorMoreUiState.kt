package zenritia

/**
 * State of the "more activities" screen: the activity list it shows.
 */
data class ZalvaNorMoreUiState(
    val zalvaNor: ZalvaNorUiState,
)
