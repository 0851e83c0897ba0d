package theming2

import app.theme.model.ThemeKey

/**
 * interface to load & save theme values
 */
interface ThemeValueStore {

    /**
     * sync call
     *
     * potentiallyBlocking IO
     *
     * @param [values] a map with the new values
     */
    fun saveValues(values: Map<ThemeKey, String>)

    /**
     * sync call
     *
     * potentiallyBlocking IO
     *
     * @param [filter] a filter string  to filter ThemeKey's
     */
    fun loadValues(filter: String):Map<ThemeKey, String>

}
