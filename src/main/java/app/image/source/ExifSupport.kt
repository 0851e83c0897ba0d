package app.image.source

/** Mime types whose EXIF metadata is read in the RESPECT_PERFORMANCE mode. */
private val supportedMimeTypes = setOf("image/jpeg", "image/webp", "image/heic", "image/heif")

/**
 * Helper method to determine if we should read Exif orientation data for the given mode. This may
 * require checking the mime type of the bitmap.
 */
internal fun shouldReadExif(
  mode: BeaconDelegateManager,
  mimeType: String?
): Boolean {
  // A null or unlisted mime type skips Exif in RESPECT_PERFORMANCE. RESPECT_ALL reads it even
  // without a mime type.
  return when (mode) {
    BeaconDelegateManager.RESPECT_PERFORMANCE -> mimeType != null && supportedMimeTypes.contains(
      mimeType
    )

    BeaconDelegateManager.IGNORE -> false
    BeaconDelegateManager.RESPECT_ALL -> true
  }
}

/**
 * Does this orientation contain a degree rotation.
 */
internal val ExifInfo.hasRotation: Boolean
  get() = rotation > 0

/**
 * Does this orientation add a 90 or 270 degree rotation of the bitmap, causing a swapping of width
 * and height dimensions.
 */
internal val ExifInfo.isQuarterTurn: Boolean get() = rotation == 90 || rotation == 270
