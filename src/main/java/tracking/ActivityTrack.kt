/*
 * Object and screen details for a tap event; only objectId has no default.
 */
package tracking

data class ActivityTrack(
    val objectId: String,
    val objectName: String = "",
    val objectType: String = "",
    val screenId: String = "",
    val screenTitle: String = "",
    val source: String = ""
)
