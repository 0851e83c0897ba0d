/*
 * Schedule entry with an ObjectIdentifier id, a subtitle and picture URL.
 */
package app.schedule.model

import com.pritelor.core.model.ObjectIdentifier

interface ScheduleEvent : ScheduleDetails {
    override val id: ObjectIdentifier
    val subtitle: String?
    val pictureUrl: String?
}
