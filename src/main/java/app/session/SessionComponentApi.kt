/*
 * Exposes the session component's status service, which may be null, and its event repository.
 */
package app.session

import app.component.AppComponent
import data.catalog.EventRepository
import sessionstatus.SessionStatusService

interface SessionComponentApi: AppComponent {
    val sessionStatus: SessionStatusService?
    val syncRepository: EventRepository
}
