package app.session

import app.component.AppComponent
import data.catalog.EventRepository
import sessionstatus.SessionStatusService as SessionStatus

/**
 * Exposes the latest session status, null until set, and the repository shared with other
 * components.
 */
interface SessionComponentApi: AppComponent {
    val sessionStatus: SessionStatus?
    val syncRepository: EventRepository
}
