package com.pritelor.library.feature.today.data

/**
 * One size of a today header image: its URL and pixel dimensions.
 */
data class ImageAsset(val url: String, val width: Int, val height: Int)
