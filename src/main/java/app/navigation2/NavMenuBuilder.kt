package app.navigation2

import android.net.Uri
import app.beacon.LocationPermissionHelper
import app.extensions.parseJsonOrEmpty
import app.navigation.NavItem
import app.navigation.NavRole
import app.navigation.NavSection
import app.navigation.NavigationStore
import app.sync.AttendeeSyncManager
import app.uri.UriQueryReader
import com.pritelor.core.model.DebugSettings
import app.reactive.a_2
import app.reactive.h_2
import app.reactive.m_2
import mx.b_2
import session.Role
import session.RoleStore

class NavMenuBuilder(
    private val navigationStore: NavigationStore,
    private val roleStore: RoleStore,
    private val attendeeApi: AttendeeSyncManager,
    private val config: LocationPermissionHelper?,
    private val debugMode: () -> Boolean = DebugSettings::getDebugModeOrBuild,
) {
    /**
     * Built once on first use and shared by every later call.
     */
    private val navRoles: h_2<NavRole> by lazy { navigationStore.roles().i() }
    private val navItems: h_2<NavItem> by lazy { navigationStore.items().i() }
    private val navSections: h_2<NavSection> by lazy { navigationStore.sections().i() }

    // First item marked as default selection, otherwise the first item of all sections.
    fun observeMenuItems(): m_2<NavMenuItem> {
        // Flattens sections and their item groups into one ordered stream of items.
        val itemsInSections = buildSections()
            .q { it }
            .q { it }
            .i()

        // The first default-marked item wins; with none marked, the very first item is used
        // instead.
        return itemsInSections
            .G { item -> isDefaultSelected(item) }
            .I()
            .B(itemsInSections.I())
    }

    fun buildSections(): h_2<b_2<NavMenuSection, h_2<NavMenuItem>>> {
        val roles = roleStore.getRoles().i()

        // Each item is paired with its role links; role filtering then drops items the user may
        // not see.
        val groupedItems = navItems
            .m(debugItemsTransform())
            .V({ it }, { (id) -> navRoles.G { (navItemId) -> navItemId == id } })
            .m { filterByRoles(it, roles) }
            .D0()
            .t()
            .K { indexedItems(it) }
            .U { (_, item) -> item.sectionId }
            .i()

        return navSections
            .m(debugSectionTransform())
            .q { section ->
                val menuSection = toMenuSection(section)
                groupedItems
                    .G { collections.G0() == section.id }
                    .V({ menuSection }, { group -> group.b0 { (index, item) -> toMenuItem(item, index) } })
            }
    }

    private fun debugItemsTransform(): (h_2<NavItem>) -> h_2<NavItem> = { upstream ->
        if (debugMode()) {
            val items = mutableListOf(
                NavItem(
                    -1,
                    -1,
                    "",
                    "Diagnostics",
                    Uri.parse("/debug"),
                ),
            )
            if (config?.isBluetoothEnabled() == true) {
                items.add(
                    NavItem(
                        -2,
                        -1,
                        "",
                        "Beacon Diagnostics",
                        Uri.parse("/beacon_debug"),
                    ),
                )
            } else {
                items.add(
                    NavItem(
                        -2,
                        -1,
                        "",
                        "Beacon Status",
                        Uri.parse("/beacon_debug_status"),
                    ),
                )
            }
            // Debug items are emitted after the regular ones, so they sort into the debug section
            // last.
            upstream.s(h_2.S(items))
        } else {
            upstream
        }
    }

    private fun debugSectionTransform(): (h_2<NavSection>) -> h_2<NavSection> = { upstream ->
        if (debugMode()) {
            upstream.s(h_2.Z(NavSection(-1, "Diagnostics")))
        } else {
            upstream
        }
    }

    // Items without roles are always shown; otherwise the user needs one of the item's roles.
    private fun filterByRoles(
        items: h_2<b_2<NavItem, h_2<NavRole>>>,
        roles: h_2<Role>,
    ): h_2<NavItem> = items.q { groupedFlowable ->
        groupedFlowable.G0()?.let { navigationItem ->
            val itemRoles = groupedFlowable.K { it }.i()
            // Role checks only apply while the attendee has a sync token; otherwise only role-free
            // items pass.
            itemRoles
                .G { attendeeApi.hasSyncToken() }
                .K { (_, roleId) ->
                    roles
                        .G { role -> roleId == role.id }
                        .I()
                        .C()
                        .b0 { navigationItem }
                }
                .I()
                .C()
                .C0(itemRoles.Y().t().G { it }.b0 { navigationItem })
        } ?: h_2.D()
    }

    // Pairs each item with its position in the list.
    private fun indexedItems(list: List<NavItem>): h_2<Pair<Int, NavItem>> =
        h_2.t<Pair<Int, NavItem>>(
            { source ->
                val size = list.size
                // Emits in list order, so index 0 is the first item.
                for (i in 0 until size) {
                    source.onNext(Pair(i, list[i]))
                }
                source.onComplete()
            },
            a_2.BUFFER,
        )

    private fun toMenuItem(item: NavItem, index: Int): NavMenuItem {
        val uriBuilder = item.uri.buildUpon()
        // Keeps a title already present in the query; a missing or empty one is filled from the
        // item title.
        if (item.uri.getQueryParameter("title").isNullOrEmpty()) {
            uriBuilder.appendQueryParameter("title", item.title)
        }

        return NavMenuItem(
            id = item.id,
            icon = item.icon,
            title = item.title,
            uri = uriBuilder.build(),
            options = item.options,
            index = index,
        )
    }

    /**
     * Copies id, title and pinned unchanged.
     */
    private fun toMenuSection(section: NavSection): NavMenuSection = NavMenuSection(
        id = section.id,
        title = section.title,
        pinned = section.pinned,
    )

    private fun isDefaultSelected(item: NavMenuItem): Boolean {
        // Any value of the query parameter, even empty, marks the item as default.
        UriQueryReader.queryParameter(item.uri, "default_selection")?.let { return true }

        if (item.options.isNotEmpty()) {
            try {
                val value = item.options.parseJsonOrEmpty().getString("default_selection")
                if (value.isNotEmpty()) {
                    // Accepts "1" or "true" in any case; other strings such as "yes" are not
                    // selected.
                    if (value == "1" || value.toBoolean()) {
                        return true
                    }
                }
            } catch (e: Exception) {
                // Unreadable options count as not selected.
            }
        }
        return false
    }
}
