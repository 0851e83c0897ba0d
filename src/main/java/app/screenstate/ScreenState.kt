/*
 * Models the states a screen moves through: four fixed states, plus Success carrying the screen's
 * data.
 */
package app.screenstate

import app.state.RenderState
import java.time.ZonedDateTime
import recommendation.model.RecommendationItem
import schedule.AuthenticationState

sealed interface ScreenState {
    object Initial : ScreenState
    object Error : ScreenState
    object Empty : ScreenState
    object Loading : ScreenState
    /**
     * Every field has a default, so Success() alone is valid: no containers, no date, not
     * authenticated, and an idle render state.
     */
    data class Success(
        val id: String = "",
        val name: String = "",
        val containers: List<RecommendationItem> = emptyList(),
        val date: ZonedDateTime? = null,
        val authState: AuthenticationState = AuthenticationState.NOT_AUTHENTICATED,
        val hasWelcomeContainer: Boolean = false,
        val showEmptyContainer: Boolean = false,
        val takeOverRenderState: RenderState = RenderState.Idle,
    ) : ScreenState
}
