/*
 * Exposes image data as a Flow whose results mark it as cached, fetched from network, or failed
 * with an optional cause.
 */
package today.image

import com.pritelor.library.feature.today.data.TodayImageResponse
import kotlinx.coroutines.flow.Flow

interface ImageStore {
    fun get(): Flow<Result>

    sealed class Result {
        data class Cached(val data: TodayImageResponse.Data): Result()
        data class Network(val data: TodayImageResponse.Data): Result()
        data class Error(val reason: Throwable? = null): Result()
    }
}
