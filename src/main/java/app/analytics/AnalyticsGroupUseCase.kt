/*
 * Declares the contract for sending a list of roles as analytics groups.
 */
package app.analytics

import session.Role

interface AnalyticsGroupUseCase {
    fun trackGroups(groups: List<Role>)
}
