package app.analytics2

import session.User

/**
 * One analytics backend: started once, then told of the user, events, screens and groups.
 * Members a backend has no use for do nothing.
 */
interface AnalyticsService {
    fun start() {}
    fun stop() {}
    fun reset() {}
    fun logout() {}
    fun identify(user: User?)
    fun track(event: Event)
    fun screen(screen: Screen)
    fun group(trackable: Trackable?)
    fun onOptIn() {}
    fun onOptOut() {}
}
