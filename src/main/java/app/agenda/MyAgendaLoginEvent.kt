/*
 * Analytics event for a My Agenda login click, sent with no properties.
 */
package app.agenda

import app.analytics.TrackingEvent

internal class MyAgendaLoginEvent : TrackingEvent {
    override val name = "my_agenda_login_click.v1"
    override val properties: Map<String, Any> = emptyMap()
}
