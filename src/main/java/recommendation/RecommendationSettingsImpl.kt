/*
 * Reads match-cell display switches from theme flags, where the venue is off by default and the
 * others are on. It also reads the thumbnail subtypes from a settings JSON array.
 */
package recommendation

import app.content.Theme
import app.resources.Settings.getJsonArrayOr

class RecommendationSettingsImpl : RecommendationSettings {
  override fun isShowPhrase() = Theme.getFlag("matches_cell_show_phrase", true)
  override fun isShowTime() = Theme.getFlag("matches_cell_show_time", true)
  override fun isShowFavorite() = Theme.getFlag("matches_cell_show_favorite", true)
  override fun getThumbnailSubtypes(): List<String> {
    val subtypesJson = getJsonArrayOr("CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes", "[]")
    // An absent setting gives "[]" and so an empty list; non-string entries come back as
    // optString's text form.
    return (0 until subtypesJson.length()).map { subtypesJson.optString(it) }
  }
  override fun isShowVenue() = Theme.getFlag("matches_cell_show_venue", false)
}
