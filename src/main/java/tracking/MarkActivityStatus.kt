/*
 * Fields reported when a checklist activity is marked; every field defaults to empty.
 */
package tracking

data class MarkActivityStatus(
    val id: String = "",
    val title: String = "",
    val objectId: String = "",
    val objectName: String = "",
    val action: String = ""
)
