/*
 * Holds the parsed image lists: defaultImages is required, while each time-of-day list is nullable
 * and is null when absent from the data.
 */
package com.pritelor.library.feature.today.data

/**
 * Body of the today image call: default images and, per time of day, images that replace them.
 */
data class TodayImageResponse(val data: Data) {
    data class Data(
        val defaultImages: List<ImageAsset>,
        val morningImages: List<ImageAsset>? = null,
        val afternoonImages: List<ImageAsset>? = null,
        val eveningImages: List<ImageAsset>? = null,
    )
}
