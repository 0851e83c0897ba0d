/*
 * Wraps a map of theme values and answers membership and lookups by ResourceKey, converting each
 * key to a ThemeKey first.
 */
package app.theme.model

/**
 * The stored theme values of one feature, looked up by the resource key of a view's resource:
 * its four name parts are the four parts of the theme key.
 */
class ThemeDelegate(private val values: Map<ThemeKey, String>) {

    operator fun contains(key: ResourceKey): Boolean = values.containsKey(key.toThemeKey())

    operator fun get(key: ResourceKey): String? = values[key.toThemeKey()]

    /**
     * type becomes feature, section becomes id, resource becomes type, and variant becomes
     * property.
     */
    private fun ResourceKey.toThemeKey() = ThemeKey(type, section, resource, variant)
}
