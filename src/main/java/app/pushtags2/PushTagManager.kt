/*
 * Runs one coroutine per subscribe call in a scope on Dispatchers.Default with a SupervisorJob, so
 * a failing collector does not cancel the others in that scope. Only AppEvent.FavChange events
 * pass the filter. Each entry of a change leads to at most one setTags or removeTag call.
 */
package app.pushtags2

import events.AppEvent
import events.EventApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

/**
 * Keeps the push channel's tags in step with the attendee's favourites: once subscribed, each
 * favourite change on the app-event bus adds the tag "favorite/<original serial>" of an object that
 * became a favourite and removes that of one that stopped being one, so pushes can reach the
 * attendees that follow them.
 */
open class PushTagManager(private val pushTagService: PushTagService, private val eventBus: EventApi) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun subscribe() {
        scope.launch {
            eventBus.events.filterIsInstance<AppEvent.FavChange>().collect { change ->
                change.favChange.entries.forEach {
                    // Entries with no target, no original serial or a blank serial are skipped;
                    // return@forEach leaves only the current entry. For serial "42" the tag is
                    // "favorite/42".
                    val serial = it.target?.originalSerial?.takeIf(String::isNotBlank) ?: return@forEach
                    // When isSelectable is true the tag is added through setTags as a one-element
                    // set; when false it is removed.
                    if (it.target.isSelectable) pushTagService.setTags(setOf("favorite/$serial")) else pushTagService.removeTag("favorite/$serial")
                }
            }
        }
    }
}
