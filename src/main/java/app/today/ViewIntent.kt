/*
 * Sealed set of events that cards pass to the onClick callback, so a when over ViewIntent can
 * cover every case. Events without data are objects, and the others are data classes carrying a
 * state, URI or action models. Each overrides toString with a short label. ActionIntent and
 * ConsumeTakeOverIntent record the CardLayout the action came from; for ConsumeTakeOverIntent it
 * may be null.
 */
package app.today

import android.net.Uri
import app.action.Action
import schedule.AuthenticationState

sealed class ViewIntent {

    object LoadIntent: ViewIntent() {
        override fun toString(): String {
            return "Load"
        }
    }

    data class AuthChangeIntent(
        val state: AuthenticationState,
    ): ViewIntent() {
        override fun toString(): String {
            return "AuthChange(state=$state)"
        }
    }

    data class DeepLinkIntent(
        val uri: Uri,
    ): ViewIntent() {
        override fun toString(): String {
            return "DeepLink(uri=$uri)"
        }
    }

    object ClearEphemeralIntent: ViewIntent() {
        override fun toString(): String {
            return "ClearEphemeral"
        }
    }

    data class ActionIntent(
        val actionModel: Action,
        val source: CardLayout,
    ) : ViewIntent() {
        override fun toString(): String {
            return "Action(actionModel=$actionModel, source=$source)"
        }
    }

    data class ConsumeTakeOverIntent(
        val takeOverAction: Action,
        val nextAction: Action,
        val source: CardLayout?,
    ): ViewIntent() {
        override fun toString(): String {
            return "ConsumeTakeOverAction(takeOverAction=$takeOverAction, nextAction=$nextAction, source=$source)"
        }
    }

    /**
     * Layout an action was triggered from, carried by ActionIntent and ConsumeTakeOverIntent.
     */
    enum class CardLayout {
        Carousel,
        List;

        companion object
    }
}
