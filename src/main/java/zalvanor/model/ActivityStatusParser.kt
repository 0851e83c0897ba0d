/*
 * Turns a raw status string into ActivityStatus, never failing on bad input.
 */
package zalvanor.model

fun parseStatus(statusApi: String?): ActivityStatus {
    // Matching is exact and case-sensitive: "Completed" or null both give UNKNOWN.
    return when (statusApi) {
        "completed" -> ActivityStatus.COMPLETED
        "skipped" -> ActivityStatus.SKIPPED
        "incomplete" -> ActivityStatus.INCOMPLETE
        else -> ActivityStatus.UNKNOWN
    }
}
