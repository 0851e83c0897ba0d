/*
 * Defines the intents the discover more screen sends to its view model: a Load with the parsed
 * deep-link data, a screen Action, and the consumption of a take-over action.
 */
package app.zendavo

import app.action.Action as ActionModel
import discover.deeplink.DiscoverMoreData

sealed class DiscoverMoreIntent {
    data class Load(
        val discoverMoreData: DiscoverMoreData,
    ) : DiscoverMoreIntent()

    data class Action(
        val actionModel: ActionModel,
    ) : DiscoverMoreIntent()

    /**
     * Carries the take-over action that was handled and the action to go on with; both may be the
     * same action.
     */
    data class ConsumeTakeOverAction(
        val takeOverAction: ActionModel,
        val nextAction: ActionModel,
    ) : DiscoverMoreIntent()
}
