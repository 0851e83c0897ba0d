/*
 * Lists the settings the recommendations feature reads: sync sources, match criteria and mapping,
 * display flags, and the retry and delay numbers.
 */
package recommendation.app

import app.recommendations.SyncDTO as SyncDto

interface RecommendationConfig {
    fun getSources(): Set<SyncDto>
    fun isMatchesRespectPermissions(): Boolean
    fun isShowAttendeeRowThumbnail(): Boolean
    fun getMaxRetries(): Long
    fun isShowAddTagsButton(): Boolean
    fun getMatchCriteria(): List<String>
    fun getMatchMapping(): Map<String, String>
    fun getSyncDelay(): Long
    fun getRetryDelayMultiplier(): Long
    fun getRetryDelayMultiplierFallback(): Long
}
