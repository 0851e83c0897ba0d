package theming2

import com.pritelor.core.model.ServiceLocator as PreferenceHelper
import app.theme.model.ThemeKey

/**
 * implementation of [ThemeValueStore] that stores all values as string representations in
 * [PreferenceHelper.secondaryStore]
 */
class ThemePreferenceStore(
    private val preferenceHelper: PreferenceHelper
) : ThemeValueStore {
    /**
     * stores all values in the preferences
     */
    override fun saveValues(
        values: Map<ThemeKey, String>
    ) {
        preferenceHelper.getSecondaryStore().apply {
            // Entries are only added or overwritten; keys absent from values keep their old
            // entries.
            values.forEach { (themeKey, hexedValue) ->
                putString(themeKey.toKey(), hexedValue)
            }
        }
    }

    /**
     * loads all non-null values from the preferences whose key starts with KEY_PREFIX followed
     * by [filter] and maps them to their ThemeKey
     *
     * @return a map with all themeKey - value pairs found
     */
    override fun loadValues(
        filter: String
    ): Map<ThemeKey, String> =
        preferenceHelper.getSecondaryStore().getAll()
            .filter { (key, _) ->
                key.startsWith( KEY_PREFIX + filter)
            }
            .filterValues { value ->
                value != null
            }
            .mapKeys { (key, _) ->
                val parts = key.removePrefix(KEY_PREFIX)
                    .split(".")

                // Expects four dot-separated parts after the prefix, e.g.
                // "com.pritelor.ui.theming.a.b.c.d" gives a, b, c, d; fewer parts throw, extra
                // parts are ignored.
                ThemeKey(
                    parts[0],
                    parts[1],
                    parts[2],
                    parts[3],
                )
            }.mapValues { (_, value) ->
                value.toString()
            }

    /**
     * loadValues splits stored keys on dots, so this string must hold the four parts in that form.
     */
    private  fun ThemeKey.toKey() = "$KEY_PREFIX$this"

    companion object {
        /**
         * The filter is appended directly, so an empty filter matches every key under this prefix.
         */
        private const val KEY_PREFIX = "com.pritelor.ui.theming."
    }
}
