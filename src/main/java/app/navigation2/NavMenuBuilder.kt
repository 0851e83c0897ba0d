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
import io.reactivex.BackpressureStrategy as a_2
import io.reactivex.Flowable as h_2
import io.reactivex.Maybe as m_2
import io.reactivex.flowables.GroupedFlowable as b_2
import session.Role
import session.RoleStore

class NavMenuBuilder(
    private val navigationStore: NavigationStore,
    private val roleStore: RoleStore,
    private val attendeeApi: AttendeeSyncManager,
    private val config: LocationPermissionHelper?,
    private val debugMode: () -> Boolean = DebugSettings::isDebugEnabled,
) {
    /**
     * Built once on first use and shared by every later call.
     */
    private val navRoles: h_2<NavRole> by lazy { navigationStore.roles().cache() }
    private val navItems: h_2<NavItem> by lazy { navigationStore.items().cache() }
    private val navSections: h_2<NavSection> by lazy { navigationStore.sections().cache() }

    // First item marked as default selection, otherwise the first item of all sections.
    fun observeMenuItems(): m_2<NavMenuItem> {
        // Flattens sections and their item groups into one ordered stream of items.
        val itemsInSections = buildSections()
            .concatMap { it }
            .concatMap { it }
            .cache()

        // The first default-marked item wins; with none marked, the very first item is used
        // instead.
        return itemsInSections
            .filter { item -> isDefaultSelected(item) }
            .firstElement()
            .switchIfEmpty(itemsInSections.firstElement())
    }

    fun buildSections(): h_2<b_2<NavMenuSection, h_2<NavMenuItem>>> {
        val roles = roleStore.getRoles().cache()

        // Each item is paired with its role links; role filtering then drops items the user may
        // not see.
        val groupedItems = navItems
            .compose { debugItemsTransform()(it) }
            .groupBy({ it }, { (id) -> navRoles.filter { (navItemId) -> navItemId == id } })
            .compose { filterByRoles(it, roles) }
            .toList()
            .toFlowable()
            .flatMap { indexedItems(it) }
            .groupBy { (_, item) -> item.sectionId }
            .cache()

        return navSections
            .compose { debugSectionTransform()(it) }
            .concatMap { section ->
                val menuSection = toMenuSection(section)
                groupedItems
                    .filter { it.key == section.id }
                    .groupBy({ menuSection }, { group -> group.map { (index, item) -> toMenuItem(item, index) } })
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
            upstream.concatWith(h_2.fromIterable(items))
        } else {
            upstream
        }
    }

    private fun debugSectionTransform(): (h_2<NavSection>) -> h_2<NavSection> = { upstream ->
        if (debugMode()) {
            upstream.concatWith(h_2.just(NavSection(-1, "Diagnostics")))
        } else {
            upstream
        }
    }

    // Items without roles are always shown; otherwise the user needs one of the item's roles.
    private fun filterByRoles(
        items: h_2<b_2<NavItem, h_2<NavRole>>>,
        roles: h_2<Role>,
    ): h_2<NavItem> = items.concatMap { groupedFlowable ->
        groupedFlowable.key?.let { navigationItem ->
            val itemRoles = groupedFlowable.flatMap { it }.cache()
            // Role checks only apply while the attendee has a sync token; otherwise only role-free
            // items pass.
            itemRoles
                .filter { attendeeApi.hasSyncToken() }
                .flatMap { (_, roleId) ->
                    roles
                        .filter { role -> roleId == role.id }
                        .firstElement()
                        .toFlowable()
                        .map { navigationItem }
                }
                .firstElement()
                .toFlowable()
                .switchIfEmpty(itemRoles.isEmpty().toFlowable().filter { it }.map { navigationItem })
        } ?: h_2.empty()
    }

    // Pairs each item with its position in the list.
    private fun indexedItems(list: List<NavItem>): h_2<Pair<Int, NavItem>> =
        h_2.create<Pair<Int, NavItem>>(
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
        UriQueryReader.getQueryParameter(item.uri, "default_selection")?.let { return true }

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
