/*
 * Link action of type document_link whose view pairs BeaconDelegate.documentLink with the schedule
 * semantics' document link text; model, factory, handler and executor all come from
 * BaseLinkAction.
 */
package app.links

import android.content.Context
import app.schedule.BeaconDelegate
import app.semantics.ScheduleSemantics
import com.pritelor.core.model.ProductCore
import messaging.repository.MessageRepositoryApi
import ui.element.ViewDefinitionStyle

class DocumentLinkAction(
    repo: MessageRepositoryApi,
    context: Context,
    product: ProductCore,
    private val semantics: ScheduleSemantics
) : BaseLinkAction(repo, context, product) {

    override fun getType(): LinkActionType = TYPE

    override fun buildSpec() = ViewDefinitionStyle(BeaconDelegate.documentLink, semantics.documentLinkActionText)

    companion object {
        // One instance shared by every DocumentLinkAction.
        private val TYPE = LinkActionType("document_link")
    }

}
