/*
 * Maps a recommendation key to a banner header. It reads the CONFIG_recommendation_header_mapping
 * JSON from settings, and falls back to a built-in mapping that hides three keys with empty text
 * and image.
 */
package recommendation

import app.item.BannerHeaderViewModel
import app.resources.Settings.getJsonObjectOr
import app.resources.Settings.requireString
import app.text.replaceNewlines
import org.json.JSONException
import org.json.JSONObject
import recommendations2.RecommendationStrings

class HeaderProviderImpl : HeaderProvider {
  override fun getInstructionsTitle(): String =
      requireString("SEMANTICS_matches_instructions_title", RecommendationStrings.instructionsTitle)
  override fun getHeaderFor(key: String?): BannerHeaderViewModel? {
    // A null key has no header.
    if (key == null) return null

    // The default mapping is rebuilt on each call; if it fails to parse, an empty object is used,
    // so no key matches.
    val defaultHeaders = try {
      JSONObject("""
                {
                    "e": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_exhibitor": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_demo": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    }
                }
            """.replaceNewlines())
    } catch (e: JSONException) {
      JSONObject()
    }

    val headers: JSONObject = getJsonObjectOr(
        "CONFIG_recommendation_header_mapping",
        defaultHeaders)

    // Keys absent from the mapping, or mapped to a non-object, give no header.
    val headerObject = headers.optJSONObject(key) ?: return null

    val imageUrl = headerObject.optString("image_url")
    val headerText = headerObject.optString("header_text")
    // Missing fields default to empty strings and to not hidden.
    val hidden = headerObject.optBoolean("hidden", false)
    return BannerHeaderViewModel(headerText, imageUrl, hidden)
  }
}
