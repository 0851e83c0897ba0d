/*
 * One activity's status in domain form, with the status kept as plain text.
 */
package zalvanor.model

data class JourneyActivityStatusDTO(
    val activityId: String,
    val status: String
)
