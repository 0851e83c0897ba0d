/*
 * Builds the action layout from a JSON string in the filter config, matching entry names to the
 * provided action types. Unparseable JSON falls back to no primary entries and one "interests"
 * secondary entry. Unreadable or unknown entries are skipped before the limits of one primary and
 * three secondary apply.
 */
package actionlayout

import app.action.ActionType
import javax.inject.Provider
import schedule2.FilterConfig
import org.json.JSONException
import org.json.JSONObject

class ActionLayoutLoader(
  private val scheduleConfig: FilterConfig,
  private val allActionTypeProvider: Provider<Set<ActionType>>
) : ActionLayoutProvider {

  override fun loadConfig(): ActionLayoutConfig {
    val types = allActionTypeProvider.get()
    // If two types share a name, the later one wins.
    val source = types.associateBy { it.name }
    val json = try {
      JSONObject(scheduleConfig.actionBarLayout)
    } catch (e: JSONException) {
      JSONObject(mapOf("primary" to emptyList<String>(), "secondary" to listOf("interests")))
    }

    return ActionLayoutConfig(
      primaryActions = json.parseActionTypes("primary", maxCount = 1, source),
      secondaryActions = json.parseActionTypes("secondary", maxCount = 3, source)
    )
  }

  private fun JSONObject.parseActionTypes(
    key: String,
    maxCount: Int,
    source: Map<String, ActionType>
  ): Set<ActionType> {
    val array = optJSONArray(key) ?: return emptySet()
    return (0 until array.length())
      .mapNotNull { index ->
        try {
          array.getString(index)
        } catch (e: JSONException) {
          null
        }?.let { source[it] }
      }
      .take(maxCount)
      .toSet()
  }

  private companion object
}
