/*
 * Display fields of one inbox message, as the view reads them.
 */
package inbox2

import java.util.Date

interface MessageViewModel {
    val id: String
    val title: String
    val description: String
    val timeSent: Date
    val read: Boolean
}
