/*
 * Immutable state for the schedule screen, produced by the ScheduleAction reducers. Every field
 * has a default, so the reducers that build a fresh state list only the fields they set. Auth
 * state starts at NOT_AUTHENTICATED.
 */
package app.state

import app.schedule.model.ScheduleDataViewModel
import app.schedule2.PositionDataViewModel
import deeplink.ParsedRoute
import schedule.AuthenticationState

data class ScheduleViewState(
    val loading: Boolean = false,
    override val data: ScheduleDataViewModel? = null,
    override val error: Throwable? = null,
    val positionData: PositionDataViewModel? = null,
    val dataChanged: Boolean = false,
    val takeOverRenderState: RenderState = RenderState.Idle,
    val authState: AuthenticationState = AuthenticationState.NOT_AUTHENTICATED,
    val initializer: ParsedRoute? = null
) : LoadableState<ScheduleDataViewModel?> {
    /**
     * Exposes the plain loading field under the shared interface name.
     */
    override val isLoading: Boolean get() = loading
}
