/*
 * Declares what the recommendations component supplies to other code: a recommendations provider,
 * a sync use case, the API registry and the config.
 */
package recommendation.app

import app.component.AppComponent
import app.data.ItemRepository
import app.recommendations.RecommendationsProvider
import app.recommendations.SyncUseCase

interface RecommendationsComponent : AppComponent {
    fun createRecommendationsUseCase(): RecommendationsProvider
    fun getRegistry(): ItemRepository
    fun createSyncUseCase(): SyncUseCase
    fun createConfig(): RecommendationConfig
}
