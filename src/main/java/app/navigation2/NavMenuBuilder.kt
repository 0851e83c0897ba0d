/*
 * Builds the navigation menu as reactive streams. Items from the navigation store, plus diagnostic
 * entries in debug mode, are kept only if the user may see them, numbered in order and grouped
 * under their sections. buildSections yields one group per section that has visible items, in
 * section order. observeMenuItems flattens those groups to pick the initial selection. Store
 * streams are loaded lazily and cached, so every call on one builder shares the first load.
 */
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
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.flowables.GroupedFlowable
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
     * Loaded on first use and replayed afterwards, so later calls on this builder neither query
     * the store again nor see newer store data.
     */
    private val navRoles: Flowable<NavRole> by lazy { navigationStore.roles().cache() }
    private val navItems: Flowable<NavItem> by lazy { navigationStore.items().cache() }
    private val navSections: Flowable<NavSection> by lazy { navigationStore.sections().cache() }

    // First item marked as default selection, otherwise the first item of all sections.
    fun observeMenuItems(): Maybe<NavMenuItem> {
        // Cached so the fallback below replays the same items instead of rebuilding every section.
        val itemsInSections = buildSections()
            .concatMap { it }
            .concatMap { it }
            .cache()

        return itemsInSections
            .filter { item -> isDefaultSelected(item) }
            .firstElement()
            .switchIfEmpty(itemsInSections.firstElement())
    }

    fun buildSections(): Flowable<GroupedFlowable<NavMenuSection, Flowable<NavMenuItem>>> {
        // Cached because it is searched once for every role link of every item.
        val roles = roleStore.getRoles().cache()

        // Each item becomes a group keyed by the item itself, whose values are the role links
        // matched to it by their first destructured fields.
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
                // A section with no visible items yields no group at all.
                groupedItems
                    .filter { it.key == section.id }
                    .groupBy({ menuSection }, { group -> group.map { (index, item) -> toMenuItem(item, index) } })
            }
    }

    private fun debugItemsTransform(): (Flowable<NavItem>) -> Flowable<NavItem> = { upstream ->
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
            // With a null helper or Bluetooth off, the status entry is added instead.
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
            // Appended after the store's items, so they receive the last indexes.
            upstream.concatWith(Flowable.fromIterable(items))
        } else {
            upstream
        }
    }

    private fun debugSectionTransform(): (Flowable<NavSection>) -> Flowable<NavSection> = { upstream ->
        if (debugMode()) {
            upstream.concatWith(Flowable.just(NavSection(-1, "Diagnostics")))
        } else {
            upstream
        }
    }

    // Items without roles are always shown; otherwise the user needs one of the item's roles.
    private fun filterByRoles(
        items: Flowable<GroupedFlowable<NavItem, Flowable<NavRole>>>,
        roles: Flowable<Role>,
    ): Flowable<NavItem> = items.concatMap { groupedFlowable ->
        groupedFlowable.key?.let { navigationItem ->
            val itemRoles = groupedFlowable.flatMap { it }.cache()
            // Without a sync token every role link is dropped, so only the fallback below can pass
            // the item. With a token, the item is emitted once as soon as any of its links matches
            // a user role: links to roles 3 and 5 with user role 5 pass it once. If nothing
            // matched, it still passes when it has no role links at all.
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
        } ?: Flowable.empty()
    }

    // Pairs each item with its position in the list.
    private fun indexedItems(list: List<NavItem>): Flowable<Pair<Int, NavItem>> =
        Flowable.create<Pair<Int, NavItem>>(
            { source ->
                val size = list.size
                // For [A in section 1, B in section 2, C in section 1] this emits (0,A), (1,B),
                // (2,C), so section 1 later holds indexes 0 and 2.
                for (i in 0 until size) {
                    source.onNext(Pair(i, list[i]))
                }
                source.onComplete()
            },
            BackpressureStrategy.BUFFER,
        )

    private fun toMenuItem(item: NavItem, index: Int): NavMenuItem {
        val uriBuilder = item.uri.buildUpon()
        // A title parameter that already has a value is kept. For "/debug" and title "Diagnostics"
        // the result is "/debug?title=Diagnostics".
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

    private fun toMenuSection(section: NavSection): NavMenuSection = NavMenuSection(
        id = section.id,
        title = section.title,
        pinned = section.pinned,
    )

    private fun isDefaultSelected(item: NavMenuItem): Boolean {
        // Any non-null result counts as selected, whatever its value.
        UriQueryReader.getQueryParameter(item.uri, "default_selection")?.let { return true }

        if (item.options.isNotEmpty()) {
            try {
                val value = item.options.parseJsonOrEmpty().getString("default_selection")
                if (value.isNotEmpty()) {
                    // Only "1" or a case-insensitive "true" selects the item. "0", "yes" and
                    // "false" do not.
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
