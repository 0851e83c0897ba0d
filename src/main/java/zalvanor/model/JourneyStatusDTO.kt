/*
 * The status sync payload in domain form: an optional data version and a list of activity
 * statuses.
 */
package zalvanor.model

data class JourneyStatusDTO(
    val dataVersion: String? = null,
    val statuses: List<JourneyActivityStatusDTO> = emptyList()
)
