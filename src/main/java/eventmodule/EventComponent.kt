/*
 * Each component instance creates its own EventApi when constructed and keeps it for its lifetime.
 */
package eventmodule

import app.component.AppComponent
import events.EventApi

/**
 * Holds the one app-event bus of the process.
 */
class EventComponent : AppComponent {
    val eventApi = EventApi()
}
