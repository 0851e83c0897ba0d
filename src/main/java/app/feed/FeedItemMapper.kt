/*
 * Converts a discover screen DTO and its container DTOs into the app's Discover model. mapScreen
 * passes each container to mapItem, which classifies the type string with parseScreenType and
 * sends it to a per-type builder. Unrecognized types yield null and are dropped, and the remaining
 * containers are sorted by sortOrder. Builders fill missing optional fields with defaults, such as
 * empty strings or a visible count of 3. Journey, featured, recommendation and up-next items also
 * get a "more" deep link Uri; the last three build it from the parent screen's id and name.
 */
package app.feed

import android.net.Uri
import app.attendee.JourneyContainer
import app.discover.Discover
import app.discover.DiscoverContainer
import app.discover.usecase.DataSource
import app.discover.usecase.DayOption
import app.upnext.UpNextSessionsContainer
import app.welcome2.WelcomeContainer
import discover2.DiscoverContainerDTO
import discover2.DiscoverScreenDTO
import dallaRo.FeaturedSessionsContainer
import java.time.ZonedDateTime
import recommendation.model.RecommendationType
import recommendations.RecommendationsContainer

open class FeedItemMapper {

    /**
     * Journey links carry the container's own id and listId. The discover-style links below use
     * the screen's id and name instead.
     */
    private fun buildJourneyUri(container: DiscoverContainerDTO): Uri {
        return Uri.Builder()
            .path("/zalvanor_more")
            .appendQueryParameter("id", container.id)
            .appendQueryParameter("list_id", container.listId)
            .appendQueryParameter("container_type", container.type)
            .appendQueryParameter("container_title", Uri.encode(container.title))
            .build()
    }

    /**
     * Featured-session links go to the discoverv2 "more" path and are keyed by the screen, not by
     * the container's id.
     */
    private fun buildDiscoverUri(container: DiscoverContainerDTO, scheduleId: String, scheduleName: String): Uri {
        return Uri.Builder()
            .path("/discoverv2_more")
            .appendQueryParameter("id", scheduleId)
            .appendQueryParameter("discover_name", Uri.encode(scheduleName))
            .appendQueryParameter("container_type", container.type)
            .appendQueryParameter("container_title", Uri.encode(container.title))
            .build()
    }

    /**
     * A link is built only when source, objectType, objectSubtype and detailsDisplayType are all
     * present. If any of them is null, the result is Uri.EMPTY. For example, a recommendations
     * container with no source still maps, but its deeplink is empty.
     */
    private fun buildRecommendationsUri(container: DiscoverContainerDTO, scheduleId: String, scheduleName: String): Uri {
        if (container.source != null &&
            container.objectType != null &&
            container.objectSubtype != null &&
            container.detailsDisplayType != null) {
            return Uri.Builder()
                .path("/discoverv2_more")
                .appendQueryParameter("id", scheduleId)
                .appendQueryParameter("discover_name", Uri.encode(scheduleName))
                .appendQueryParameter("container_type", container.type)
                .appendQueryParameter("container_title", Uri.encode(container.title))
                .appendQueryParameter("source", container.source)
                .appendQueryParameter("obj_types", container.objectType)
                .appendQueryParameter("sub_type", container.objectSubtype)
                .appendQueryParameter("details_display_type", container.detailsDisplayType)
                .build()
        }
        return Uri.EMPTY
    }

    /**
     * The raw timeframe string is copied into the link. With no timeframe, the item still maps
     * with Uri.EMPTY as its link, while parseDay gives its timeframe field TODAY.
     */
    private fun buildUpNextUri(container: DiscoverContainerDTO, scheduleId: String, scheduleName: String): Uri {
        return container.timeframe?.let {
            Uri.Builder()
                .path("/discoverv2_more")
                .appendQueryParameter("id", scheduleId)
                .appendQueryParameter("discover_name", Uri.encode(scheduleName))
                .appendQueryParameter("container_type", container.type)
                .appendQueryParameter("container_title", Uri.encode(container.title))
                .appendQueryParameter("timeframe", it)
                .build()
        } ?: Uri.EMPTY
    }

    /**
     * Welcome containers get no deep link. Image height and width are divided by three using
     * integer division: height 600 and width 1080 become 200 and 360, and 100 becomes 33. A
     * missing image gives an empty url and 0 by 0.
     */
    private fun toWelcomeItem(container: DiscoverContainerDTO, type: RecommendationType): DiscoverContainer {
        return WelcomeContainer(
            id = container.id,
            sortOrder = container.sortOrder,
            title = container.title,
            type = type,
            subtitle = container.subtitle ?: "",
            bgColor = container.bgColor ?: "",
            action = WelcomeContainer.WelcomeAction(container.action?.title ?: "", container.action?.link ?: ""),
            image = WelcomeContainer.WelcomeImage(container.image?.url ?: "", (container.image?.height ?: 0) / 3, (container.image?.width ?: 0) / 3))
    }

    /**
     * mapItem only calls this with ATTENDEE_JOURNEY. A missing listId becomes an empty string, and
     * a missing maxVisibleCount becomes 3.
     */
    private fun toJourneyItem(container: DiscoverContainerDTO, type: RecommendationType): DiscoverContainer {
        return JourneyContainer(
            id = container.id,
            sortOrder = container.sortOrder,
            title = container.title,
            type = type,
            listId = container.listId ?: "",
            maxVisibleCount = container.maxVisibleCount ?: 3,
            deeplink = buildJourneyUri(container))
    }

    /**
     * The type is set to FEATURED_SESSIONS here rather than read from the DTO, which mapItem has
     * already matched against "featured_sessions".
     */
    private fun toFeaturedSessionsItem(container: DiscoverContainerDTO, screen: DiscoverScreenDTO): DiscoverContainer {
        return FeaturedSessionsContainer(
            id = container.id,
            type = RecommendationType.FEATURED_SESSIONS,
            sortOrder = container.sortOrder,
            title = container.title,
            maxVisibleCount = container.maxVisibleCount ?: 3,
            deeplink = buildDiscoverUri(container, screen.id, screen.name)
        )
    }

    /**
     * objType defaults to "e" when objectType is missing, while detailsDisplayType and subType
     * pass through even if null. The deeplink requires objectType to be non-null, so a container
     * that relies on the "e" default gets Uri.EMPTY as its link.
     */
    private fun toRecommendationsItem(container: DiscoverContainerDTO, screen: DiscoverScreenDTO): DiscoverContainer {
        return RecommendationsContainer(
            id = container.id,
            type = RecommendationType.RECOMMENDATIONS,
            sortOrder = container.sortOrder,
            title = container.title,
            maxVisibleCount = container.maxVisibleCount ?: 3,
            objType = container.objectType ?: "e",
            detailsDisplayType = container.detailsDisplayType,
            subType = container.objectSubtype,
            source = parseDataSource(container.source),
            deeplink = buildRecommendationsUri(container, screen.id, screen.name),
        )
    }

    private fun toUpNextItem(container: DiscoverContainerDTO, screen: DiscoverScreenDTO): DiscoverContainer {
        return UpNextSessionsContainer(
            id = container.id,
            type = RecommendationType.UP_NEXT,
            sortOrder = container.sortOrder,
            title = container.title,
            maxVisibleCount = container.maxVisibleCount ?: 3,
            timeframe = parseDay(container.timeframe),
            deeplink = buildUpNextUri(container, screen.id, screen.name)
        )
    }

    /**
     * The match is exact and case-sensitive against known strings, so a value like "Welcome" or
     * "upnext" returns null and mapItem drops that container.
     */
    open fun parseScreenType(type: String): RecommendationType? {
        return when (type) {
            "welcome" -> RecommendationType.WELCOME
            "welcome_loggedin" -> RecommendationType.WELCOME_LOGGEDIN
            "up_next" -> RecommendationType.UP_NEXT
            "recommendations" -> RecommendationType.RECOMMENDATIONS
            "attendee_journey" -> RecommendationType.ATTENDEE_JOURNEY
            "featured_sessions" -> RecommendationType.FEATURED_SESSIONS
            else -> null
        }
    }

    // Unknown or missing sources fall back to EVENTBASE
    open fun parseDataSource(source: String?): DataSource {
        return when (source) {
            "proxy" -> DataSource.PROXY
            "eventbase" -> DataSource.EVENTBASE
            else -> DataSource.EVENTBASE
        }
    }

    // Unknown or missing timeframes fall back to TODAY
    open fun parseDay(timeframe: String?): DayOption {
        return when (timeframe) {
            "today" -> DayOption.TODAY
            "tomorrow" -> DayOption.TOMORROW
            else -> DayOption.TODAY
        }
    }

    /**
     * Every value parseScreenType can return has its own branch, so else catches only null. Both
     * welcome variants share toWelcomeItem, with the type passed explicitly to tell them apart.
     */
    open fun mapItem(value: DiscoverContainerDTO, discoverScreen: DiscoverScreenDTO): DiscoverContainer? {
        return when (parseScreenType(value.type)) {
            RecommendationType.RECOMMENDATIONS -> toRecommendationsItem(value, discoverScreen)
            RecommendationType.ATTENDEE_JOURNEY -> toJourneyItem(value, RecommendationType.ATTENDEE_JOURNEY)
            RecommendationType.WELCOME_LOGGEDIN -> toWelcomeItem(value, RecommendationType.WELCOME_LOGGEDIN)
            RecommendationType.WELCOME -> toWelcomeItem(value, RecommendationType.WELCOME)
            RecommendationType.FEATURED_SESSIONS -> toFeaturedSessionsItem(value, discoverScreen)
            RecommendationType.UP_NEXT -> toUpNextItem(value, discoverScreen)
            else -> null
        }
    }

    /**
     * Containers are mapped in input order, nulls are discarded, and the rest are stable-sorted by
     * sortOrder, so ties keep server order. date is stored as passed in and is not derived from
     * value.startTime.
     */
    open fun mapScreen(value: DiscoverScreenDTO, date: ZonedDateTime): Discover {
        val containers = value.containers.mapNotNull { container ->
            mapItem(container, value)
        }.sortedWith(comparator)
        return Discover(
            id = value.id,
            name = value.name,
            startTime = value.startTime,
            containers = containers,
            date = date
        )
    }

    /**
     * Like the agenda comparator, this creates a new instance on every access and orders
     * containers by sortOrder alone.
     */
    private val comparator: Comparator<DiscoverContainer> get() = FeedItemComparator()
    private class FeedItemComparator : Comparator<DiscoverContainer> {
        override fun compare(lhs: DiscoverContainer, rhs: DiscoverContainer): Int {
            return compareValues(lhs.sortOrder, rhs.sortOrder)
        }
    }

    companion object {

    }
}
