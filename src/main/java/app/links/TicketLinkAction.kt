/*
 * Link action of type ticket_link whose view pairs BeaconDelegate.ticketLink with the schedule
 * semantics' ticket link text; model, factory, handler and executor all come from BaseLinkAction.
 */
package app.links

import android.content.Context
import app.schedule.BeaconDelegate
import app.semantics.ScheduleSemantics
import com.pritelor.core.model.ProductCore
import messaging.repository.MessageRepositoryApi
import ui.element.ViewDefinitionStyle

class TicketLinkAction(
    repo: MessageRepositoryApi,
    context: Context,
    product: ProductCore,
    private val semantics: ScheduleSemantics
) : BaseLinkAction(repo, context, product) {

    override fun getType(): LinkActionType = TYPE

    override fun buildSpec() = ViewDefinitionStyle(BeaconDelegate.ticketLink, semantics.ticketLinkActionText)

    companion object {
        // One instance shared by every TicketLinkAction.
        private val TYPE = LinkActionType("ticket_link")
    }

}
