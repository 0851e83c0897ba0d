/*
 * Names a source together with the object type and optional subtype to sync.
 */
package app.recommendations

data class SyncDTO(
    val source: String,
    val type: String,
    val subtype: String?
)
