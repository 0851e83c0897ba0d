/*
 * Four activity states; parseStatus yields UNKNOWN for null or unrecognized input.
 */
package zalvanor.model

enum class ActivityStatus {
    COMPLETED,
    SKIPPED,
    INCOMPLETE,
    UNKNOWN
}
