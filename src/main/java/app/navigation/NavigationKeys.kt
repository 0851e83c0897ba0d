/*
 * Holds fixed field names for a navigation record, plus the position of six of them within one
 * ordered array. Callers take the array from getKeys and read a field's slot through the matching
 * index getter, so KEYS and the *_INDEX constants must change together.
 */
package app.navigation

object NavigationKeys {

    private const val NAVIGATION = "navigation"

    private const val SERIAL = "serial"

    private const val NAVIGATION_SECTION_REF = "navigation_section_ref"

    private const val ICON = "icon"

    private const val TITLE = "title"

    private const val LINK_URL = "link_url"

    private const val OPTIONS = "options"

    private const val DEVICE = "device"

    private const val SORT_ORDER = "sort_order"

    /**
     * Each *_INDEX constant is a position in this array; for example TITLE sits at 3. Inserting or
     * reordering a key shifts every later index.
     */
    private val KEYS = arrayOf(
        SERIAL,
        NAVIGATION_SECTION_REF,
        ICON,
        TITLE,
        LINK_URL,
        OPTIONS
    )

    // Positions of the columns within KEYS
    private const val SERIAL_INDEX = 0

    private const val NAVIGATION_SECTION_REF_INDEX = 1

    private const val ICON_INDEX = 2

    private const val TITLE_INDEX = 3

    private const val LINK_URL_INDEX = 4

    private const val OPTIONS_INDEX = 5

    fun getNavigation(): String {
        return NAVIGATION
    }

    fun getKeys(): Array<String> {
        return KEYS
    }

    /**
     * SORT_ORDER and DEVICE are not in KEYS, so they have no index getter.
     */
    fun getSortOrder(): String {
        return SORT_ORDER
    }

    fun getDevice(): String {
        return DEVICE
    }

    fun getOptionsIndex(): Int {
        return OPTIONS_INDEX
    }

    fun getLinkUrlIndex(): Int {
        return LINK_URL_INDEX
    }

    fun getTitleIndex(): Int {
        return TITLE_INDEX
    }

    fun getIconIndex(): Int {
        return ICON_INDEX
    }

    fun getNavigationSectionRefIndex(): Int {
        return NAVIGATION_SECTION_REF_INDEX
    }

    fun getSerialIndex(): Int {
        return SERIAL_INDEX
    }
}
