/*
 * Turns carousel cards into Today adapter items, keeping their order. A simple card becomes a
 * GenericCarouselCard whose tap requests authentication, and LoggedInInputs becomes the link card
 * that deep-links to schedulePath. A session card becomes a SessionCarouselCardVM, and a generic
 * card goes to the transformer for its object type. Each mapping step is open, so subclasses can
 * replace one card kind's mapping while mapCards keeps the dispatch.
 */
package app.today

import android.net.Uri
import app.agenda.ui.DateFormatter
import app.schedule4.Entity2 as ScheduleItem
import app.schedule4.ScheduleSessionItem
import com.pritelor.core.model.ObjectType
import kotlin.Function2
import schedule.AuthenticationState
import schedule.ScheduleItemDetail
import session.today.LoggedInInputs
import session.today.SessionCard
import session.today.GenericCard
import session.today.SimpleCard
import session.today.CarouselCard

/**
 * Maps [CarouselCard]s to Today-specific [IdentifiableItem]s.
 * [GenericCard] items go through the transformer map keyed by object type;
 * cards of any other unknown type are dropped.
 */
open class TodayListMapper(
    protected open val dateFormatter: DateFormatter,
    private val schedulePath: String,
    private val transformerMap: Map<ObjectType, Function2<DateFormatter, ScheduleItemDetail, IdentifiableItem?>>,
) {

    protected open fun mapSimpleCard(card: SimpleCard): IdentifiableItem =
        GenericCarouselCard(
            id = SimpleCardIdentity,
            header = card.header,
            body = card.body,
            action = card.action,
            intent = ViewIntent.AuthChangeIntent(AuthenticationState.REQUESTED),
        )

    protected open fun mapLinkCard(card: LoggedInInputs): IdentifiableItem =
        GenericCarouselCard(
            id = LinkCardIdentity,
            header = card.header,
            body = card.body,
            action = card.action,
            intent = ViewIntent.DeepLinkIntent(Uri.parse(schedulePath)),
        )

    /**
     * When timeDisplay is set it fills both halves of the time pair; otherwise the formatter
     * builds the pair from the start and end times. Actions are present only for
     * ScheduleSessionItem, otherwise null.
     */
    protected open fun mapSession(session: ScheduleItem) =
        SessionCarouselCardVM(
            id = session.id,
            time = session.timeDisplay
                ?.let { Pair(it, it) }
                ?: dateFormatter.formatTimeRange(
                    start = session.startTime,
                    end = session.endTime,
                ),
            body = session.title,
            actions = (session as? ScheduleSessionItem)?.actions,
        )

    /**
     * mapNotNull drops unknown card types and also generic cards whose object type has no
     * transformer or whose transformer returns null.
     */
    open fun mapCards(cards: List<CarouselCard>) =
        cards.mapNotNull { card ->
            when (card) {
                is SimpleCard -> mapSimpleCard(card)
                is LoggedInInputs -> mapLinkCard(card)
                is SessionCard -> mapSession(card.session)
                is GenericCard -> mapTransformedItem(card.item)
                else -> null
            }
        }

    /**
     * Looks up by the item id's object type; a missing entry gives null.
     */
    protected open fun mapTransformedItem(item: ScheduleItemDetail) =
        transformerMap[item.id.objectType]?.invoke(dateFormatter, item)
}
