package app.proxy.recommendations

import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse

/**
 * Service interface for dealing with recommendations.
 */
interface ProxyRecommendationsService {
    /**
     * A null subtype is allowed; the implementation sends it as an empty string.
     */
    suspend fun requestRecommendations(
        objectType: String,
        objectSubtype: String?         // optional
    ): ProxyRecommendationsResponse
}
