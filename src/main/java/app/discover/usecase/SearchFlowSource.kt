/*
 * Exposes recommended sessions as a Flow. The order, search, filter, limit and time parameters are
 * all nullable.
 */
package app.discover.usecase

import java.time.ZonedDateTime
import kotlinx.coroutines.flow.Flow
import recommendations.RecommendedSessions

interface SearchFlowSource {
    fun getSearchFlow(order: String?, search: String?, filter: String?, limit: Int?, time: ZonedDateTime?): Flow<RecommendedSessions>
}
