package discover.ui

import app.state.RenderState
import sessions.SessionsUiState

/**
 * Both fields have defaults, so a bare instance starts idle.
 */
data class DiscoverMoreUiState(
    val container: SessionsUiState = SessionsUiState(),
    val takeOverRenderState: RenderState = RenderState.Idle
)
