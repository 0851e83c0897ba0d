/*
 * State for the schedule list screen, matching LoadableState with the item list as data.
 */
package app.state

import app.schedule.model.ScheduleItem

data class ScheduleListViewState(
    val loading: Boolean = false,
    override val data: List<ScheduleItem>? = null,
    override val error: Throwable? = null,
    val position: Int? = null,
    val takeOverRenderState: RenderState = RenderState.Idle
) : LoadableState<List<ScheduleItem>?> {
    /**
     * Exposes the plain loading field under the shared interface name.
     */
    override val isLoading: Boolean get() = loading
}
