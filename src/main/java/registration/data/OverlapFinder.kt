/*
 * For a registration not yet registered, loads the registration of every other session whose time
 * range intersects the target session. A mandatory one among them aborts the search with a
 * ConnectionException.
 */
package registration.data

import registration2.ConnectionException
import registration2.Registration
import registration2.RegistrationStatus
import app.registration3.RegistrationMessages
import app.dialog.strings.RegistrationSemantics
import app.session3.Session

open class OverlapFinder(
    private val repository: RegistrationRepository,
    private val config: RegistrationMessages,
    private val semantics: RegistrationSemantics,
) {

    /**
     * Collects the registrations of all sessions that overlap in time with the session of [target].
     * Fails when one of them is mandatory.
     */
    open suspend fun findOverlaps(
        target: Registration,
        allSessions: Map<String, Session>,
    ): List<Registration> {

        // Any other status returns an empty list without any lookups.
        if (target.status != RegistrationStatus.NotRegistered) return emptyList()

        return buildList {
            // get app.session3.Session
            val targetSession = allSessions[target.objectIdentifier.id] ?: return this

            //find all other registrations -> filter overlapping
            allSessions.values
                .filter { current ->
                    targetSession.id != current.id
                }
                .forEach { session ->
                    val overlaps = !(targetSession.timeStart >= session.timeStop
                            || session.timeStart >= targetSession.timeStop)

                    // Ranges are half-open, so touching sessions do not overlap. For a target of
                    // 10–12 and a session of 12–13, 10 >= 13 is false but 12 >= 12 is true, so
                    // overlaps is false.
                    if (overlaps) {
                        // Overlapping sessions with no registration are skipped.
                        repository.fetchRegistrationBySession(session.id)?.let { unregister->
                            if (unregister.status == RegistrationStatus.Mandatory) {
                                // The throw discards the partly built list, and the first
                                // mandatory registration met in map order ends the search.
                                throw ConnectionException(semantics.mandatoryAlertMessage)
                            }
                            add(unregister)
                        }
                    }
                }
        }

    }
}
