/*
 * Builds the discover UI models: a welcome card personalized with the user's first name, and three
 * session lists that all go through the same ScheduleTransformer call.
 */
package discover.view

import app.schedule.model.ScheduleItem
import app.schedule.viewmodel.ScheduleTransformer
import app.upnext.UpNextSessions
import app.welcome.WelcomeAction
import app.welcome.WelcomeImage
import app.welcome.WelcomeUiState
import app.welcome2.WelcomeContainer
import dallaRo.FeaturedSessions
import recommendation.model.RecommendationItem
import recommendations.RecommendedSessions
import session.User

open class DiscoverMapper(
    private val transformer: ScheduleTransformer
) {
    fun createCard(
        user: User?,
        container: WelcomeContainer
    ): RecommendationItem {
        // A missing user, profile or first name yields an empty string, so the placeholder is
        // simply removed.
        val userName = user?.profile?.firstName ?: ""
        // For example, "Hi {:user.name:}!" becomes "Hi Ana!" for first name Ana, or "Hi !" when no
        // name is known.
        val title = container.title.replace("{:user.name:}", userName)
        val subtitle = container.subtitle.replace("{:user.name:}", userName)

        // Every other field is carried over from the container unchanged, with the action's link
        // exposed as deepLink.
        return WelcomeUiState(
            id = container.id,
            title = title,
            type = container.type,
            sortOrder = container.sortOrder,
            subtitle = subtitle,
            bgColor = container.bgColor,
            image = WelcomeImage(
                url = container.image.url,
                height = container.image.height,
                width = container.image.width,
            ),
            action = WelcomeAction(
                deepLink = container.action.link,
                text = container.action.text,
            ),
        )
    }

    /**
     * The three mappers differ only in their input type; each passes its sessions to
     * transformSessionsMap and returns the resulting list.
     */
    fun mapFeatured(featuredSessions: FeaturedSessions): List<ScheduleItem> =
        transformer.transformSessionsMap(featuredSessions.sessions)
    fun mapRecommended(recommendedSessions: RecommendedSessions): List<ScheduleItem> =
        transformer.transformSessionsMap(recommendedSessions.sessions)
    fun mapUpNext(upNextSessions: UpNextSessions): List<ScheduleItem> =
        transformer.transformSessionsMap(upNextSessions.sessions)
}
