/*
 * Fixes the generic base view model to inbox intents, view states and partial states.
 */
package inbox2

import inbox.intent.InboxIntent
import inbox.state.InboxViewState
import inbox.state.InboxViewAction as PartialInboxViewState
import mvi.BaseViewModel

abstract class InboxViewModelBase : BaseViewModel<InboxIntent, InboxViewState, PartialInboxViewState>()
