package recommendation

import app.item.BannerHeaderViewModel

/**
 * By default, the HeaderProviderImpl will get the header info from the settings json.
 * In order to change this behavior you should override the [RecommendationFeature.createHeaderProvider]
 * method in your RecommendationFeature subclass.
 */
interface HeaderProvider {
  fun getInstructionsTitle(): String
  /**
   * Returns null for a null key or a key with no mapping.
   */
  fun getHeaderFor(key: String?): BannerHeaderViewModel?
}
