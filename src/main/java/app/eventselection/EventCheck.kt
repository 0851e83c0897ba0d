/*
 * One yes-or-no check on an EventDTO: whether it needs an upgrade first.
 */
package app.eventselection

import app.event.EventDTO

/**
 * Checks an event before it is opened (MultiEventComponent.createAnalytics(); DefaultAppUpgradeUseCase).
 */
interface EventCheck {
    fun isUpgradeRequired(eventDTO: EventDTO): Boolean
}
