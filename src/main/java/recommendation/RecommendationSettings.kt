/*
 * Display switches and thumbnail subtypes for recommendation match cells.
 */
package recommendation

interface RecommendationSettings {
  fun isShowPhrase(): Boolean
  fun isShowTime(): Boolean
  fun isShowFavorite(): Boolean
  fun getThumbnailSubtypes(): List<String>
  fun isShowVenue(): Boolean
}
