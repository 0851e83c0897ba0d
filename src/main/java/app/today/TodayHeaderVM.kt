/*
 * Header state: an optional greeting and background images, plus carousel cards, which default to
 * empty.
 */
package app.today

import com.pritelor.library.feature.today.data.ImageAsset

data class TodayHeaderVM(
        val greeting: String? = null,
        val backgroundImage: List<ImageAsset>? = null,
        val cards: List<IdentifiableItem> = emptyList()
)
