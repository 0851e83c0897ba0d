/*
 * Implements the labels by passing a semantic key and a bundled string resource to requireString.
 * Every getter calls requireString on each invocation, and the class keeps no state of its own.
 */
package app.discover2

import app.resources.requireString
import app.schedule.R

class DiscoverStrings : DiscoverLabels {
    override fun showMoreButtonTitle(): String {
        // Only this key has a container segment; the three empty-state keys do not.
        return requireString(
            "SEMANTICS_discoverv2_container_show_more_button_title",
            R.string.discover_show_more_button_title
        )
    }

    override fun emptyButtonTitle(): String {
        return requireString(
            "SEMANTICS_discoverv2_empty_button_title",
            R.string.discover_empty_button_title
        )
    }

    override fun emptyTitle(): String {
        return requireString(
            "SEMANTICS_discoverv2_empty_title",
            R.string.discover_empty_title
        )
    }

    override fun emptySubtitle(): String {
        return requireString(
            "SEMANTICS_discoverv2_empty_subtitle",
            R.string.discover_empty_subtitle
        )
    }
}
