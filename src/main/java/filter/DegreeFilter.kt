/*
 * Reads the degree-list exclusion flag and excluded type from Settings, falling back to the given
 * defaults when unset; both methods are open, so a subclass can supply other values.
 */
package filter

import app.resources.Settings

/**
 * Settings of the degree list: whether one entity type is left out of it, and which one.
 */
open class DegreeFilter {
    open fun isExclusionEnabled(): Boolean =
        Settings.getBoolean("CONFIG_degree_list_exclusion_enabled", false)

    open fun getExcludedType(): String =
        Settings.getString("CONFIG_degree_list_excluded_type", "")
}
