/*
 * Welcome recommendation item. It starts in LoadState.Loading unless another state is given. By
 * default it has an empty subtitle, a gray background and no image or action.
 */
package app.welcome

import recommendation.model.LoadState
import recommendation.model.RecommendationItem
import recommendation.model.RecommendationType

data class WelcomeUiState(
    override val id: String,
    override val title: String,
    override val type: RecommendationType,
    override val sortOrder: Int,
    override val currentState: LoadState = LoadState.Loading,
    val subtitle: String = "",
    val bgColor: String = "#8E8E93",   // default gray
    val image: WelcomeImage? = null,
    val action: WelcomeAction? = null
) : RecommendationItem
