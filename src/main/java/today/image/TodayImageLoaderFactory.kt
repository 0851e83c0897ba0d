/*
 * Builds a Coil ImageLoader with a disk cache, an OkHttp client that carries app headers and an
 * access-token interceptor, and one Coil interceptor. The request's data is expected to be a list
 * of ImageAsset. The interceptor picks one asset's URL for the target size and swaps it in as the
 * request data before the chain goes on. At original size it takes the largest asset; otherwise it
 * takes the one nearest in summed width and height distance.
 */
package today.image

import android.content.Context
import coil.size.Dimension
import coil.size.Size
import coil.size.isOriginal
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.today.data.ImageAsset
import http.interceptors.ApiClient
import kotlin.math.abs
import coil.ComponentRegistry
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.intercept.Interceptor
import coil.request.ImageResult
import app.extensions.getAppComponent
import com.pritelor.core.model.ProductCore
import session.UserManager

internal class TodayImageLoaderFactory(
    private val context: Context,
    private val appInfoProvider: AppInfoProvider
) : ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(context).apply {
            // Images are stored under "image_cache" in the app cache directory, and no maximum
            // size is set here.
            diskCache {
                DiskCache.Builder()
                    .directory(context.cacheDir.resolve("image_cache"))
                    .build()
            }

            // The UserManager for the token interceptor is looked up from ProductCore when the
            // loader is built.
            okHttpClient {
                ApiClient.Builder()
                    .withAppHeaders(appInfoProvider)
                    .withAccessTokenInterceptor(ProductCore.getInstance().getAppComponent(UserManager::class.java))
                    .createClientBuilder()
                    .build()
            }
            components(ComponentRegistry.Builder().apply {
                // AssetPicker runs ahead of fetching, so later stages see a URL String instead of
                // the asset list.
                add(AssetPicker())
            }.build())
        }.build()
    }

    private class AssetPicker: Interceptor {
        /**
         * The score is |assetW - targetW| + |assetH - targetH|. For a 300x200 target, 320x240
         * scores 60 and 600x400 scores 500, so 320x240 wins. Strict > keeps the earliest asset on
         * ties.
         */
        private fun chooseClosest(list: List<ImageAsset>, size: Size): String {
            var closest = list.first()
            var bestScore = Int.MAX_VALUE

            for (it in list) {
                // An axis that is not given in pixels counts as 0, so on that axis the smallest
                // asset scores best.
                val score = abs(it.width - ((size.width as? Dimension.Pixels)?.px?: 0)) +
                        (abs(it.height - ((size.height as? Dimension.Pixels)?.px ?: 0)))

                if (bestScore > score) {
                    bestScore = score
                    closest = it
                }
            }

            return closest.url
        }

        /**
         * The widest and the tallest assets are tracked separately, both starting from the last
         * element. Strict > keeps the earliest maximum unless the last element already holds it.
         */
        private fun chooseLargest(list: List<ImageAsset>): String {
            var highestWidth = list.last()
            var highestHeight = list.last()

            for (it in list) {
                if (it.width > highestWidth.width) {
                    highestWidth = it
                }

                if (it.height > highestHeight.height) {
                    highestHeight = it
                }
            }

            // When the widest and tallest differ, the widest wins if their width gap is at least
            // their height gap. Widest 1000x500 against tallest 800x900 gives gaps 200 and 400, so
            // the tallest wins.
            val bestMatch = if (highestHeight == highestWidth ||  abs(highestHeight.width - highestWidth.width) >= abs(highestHeight.height - highestWidth.height)) {
                highestWidth
            } else {
                highestHeight
            }


            return bestMatch.url
        }

        fun selectAsset(data: List<ImageAsset>, size: Size): String {
            return if (data.isEmpty()) {
                // This exception propagates out of intercept, and the image request fails.
                throw IllegalArgumentException("Provided with an empty ImageAsset to load")
            } else if (size.isOriginal) {
                chooseLargest(data)
            } else {
                chooseClosest(data, size)
            }
        }

        override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
            // Only the List type is checked at runtime. Data that is not a list gives an empty
            // list, so selectAsset throws.
            val assetList = listOf(chain.request.data).filterIsInstance<List<ImageAsset>>()
                .flatten()

            val imageAsset = selectAsset(assetList, chain.size)

            // Only the data changes; the other request options are kept.
            val request = chain.request.newBuilder().data(imageAsset).build()
            return chain.proceed(request)
        }
    }
}
