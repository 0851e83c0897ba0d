/*
 * Tests ActionLayoutLoader with a config that holds only the layout JSON and a fixed set of five
 * fake action types. load returns the names of the primary and secondary actions.
 */
package actionlayout

import app.action.ActionType
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Test
import schedule2.FilterConfig

class ActionLayoutLoaderTest {
    private class Type(private val typeName: String) : ActionType { override fun getName() = typeName }

    private val types = listOf("reminder", "interests", "share", "registration", "link").map { Type(it) }

    private fun load(layout: String): Pair<List<String>, List<String>> {
        val config = object : FilterConfig {
            override val schedulePages = ""
            override val actionBarLayout = layout
            override val isAgendaForceLogin = false
            override val isFiltersHidden = false
            override val timeZone: ZoneId = ZoneId.of("UTC")
            override val defaultTimezone = "UTC"
            override val isTimeZoneOverridden = false
            override val filterSelectAllMinSubcategoryCount = 0
        }
        val loaded = ActionLayoutLoader(config) { types.toSet() }.loadConfig()
        return loaded.primaryActions.map { it.name } to loaded.secondaryActions.map { it.name }
    }

    @Test
    fun layoutKeepsKnownTypesUpToEachRowsLimit() {
        // The expected result implies that primary keeps one entry and secondary keeps three,
        // after unknown names are dropped: registration is the fourth known secondary name and is
        // cut.
        assertEquals(listOf("share") to listOf("reminder", "interests", "link"),
            load("""{"primary":["share","reminder"],"secondary":["reminder","unknown","interests","link","registration"]}"""))
        // A primary value that is a string rather than an array gives two empty rows.
        assertEquals(emptyList<String>() to emptyList<String>(), load("""{"primary":"share"}"""))
    }

    @Test
    fun unreadableLayoutFallsBackToInterests() {
        // Text that is not JSON falls back to no primary action and interests as the only
        // secondary action.
        assertEquals(emptyList<String>() to listOf("interests"), load("not json"))
    }
}
