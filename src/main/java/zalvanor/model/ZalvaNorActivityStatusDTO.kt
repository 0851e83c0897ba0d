package zalvanor.model

/**
 * Status stays a raw string here; parseStatus turns it into ActivityStatus.
 */
data class ZalvaNorActivityStatusDTO(
    val activityId: String,
    val status: String
)
