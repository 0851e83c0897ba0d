/*
 * Triggers a session-status update on its repository; SessionComponent calls refresh from dispose.
 */
package app.session

import sessionstatus.SessionStatusRepository

internal class SessionStatusUpdater(
    private val repository: SessionStatusRepository
) {

    fun refresh() {
        repository.updateSessionStatuses()
    }
}
