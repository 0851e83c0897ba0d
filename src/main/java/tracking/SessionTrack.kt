/*
 * Session details shared by the session tap events; only originalSerial is nullable.
 */
package tracking

data class SessionTrack(
    val objectId: String = "",
    val originalSerial: String? = "",
    val objectName: String = "",
    val objectType: String = "",
    val objectSubType: String = "",
    val source: String = ""
)
