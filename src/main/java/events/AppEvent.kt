package events

import analytics.ObserverGroup

/**
 * An app-wide event carried by [EventApi].
 */
sealed class AppEvent {

    /** Favourites changed (the same change list that app.bus.EventBus carries as an ObserverGroup). */
    class FavChange(val favChange: ObserverGroup) : AppEvent()
}
