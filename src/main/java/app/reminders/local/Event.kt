package app.reminders.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored reminder: the session serial (column id), its object type and the ReminderStatus name.
 */
@Entity(tableName = "reminders")
data class Event(
    @PrimaryKey @ColumnInfo(name = "id") val serial: String,
    val type: String,
    val status: String,
)
