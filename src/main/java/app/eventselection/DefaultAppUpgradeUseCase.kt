/*
 * Decides whether an event needs a newer app by comparing its parsed minimum version with the
 * constructor's minVersion.
 */
package app.eventselection

import app.event.EventDTO
import app.util.Logger

class DefaultAppUpgradeUseCase(private val minVersion: Int) : EventCheck {

    override fun isUpgradeRequired(eventDTO: EventDTO): Boolean {
        val eventMinVersion = eventDTO.minVersion.parseInt()
        // Null, empty or unparsable text parses to 0 and never requires an upgrade; "7" against
        // minVersion 5 returns true, "5" returns false.
        return eventMinVersion > 0 && eventMinVersion > minVersion
    }

    companion object {

        @Suppress("SwallowedException")
        private fun String?.parseInt() = this.orEmpty().let {
            if (it.isEmpty()) return@let 0
            try {
                it.toInt()
            } catch (e: NumberFormatException) {
                Logger.logDebug("DefaultAppUpgradeUseCase", "Can't parse app version.", e)
                0
            }
        }
    }
}
