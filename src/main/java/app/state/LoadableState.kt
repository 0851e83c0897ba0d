/*
 * Shared contract for view states that expose a loading flag, an optional error and optional data.
 */
package app.state

import mvi.State

interface LoadableState<VM> : State {

    val isLoading: Boolean
    val error: Throwable?
    val data: VM?
}
