/*
 * Link action of type url_link whose view pairs BeaconDelegate.urlLink with the schedule
 * semantics' URL link text; model, factory, handler and executor all come from BaseLinkAction.
 */
package app.links

import android.content.Context
import app.schedule.BeaconDelegate
import app.semantics.ScheduleSemantics
import com.pritelor.core.model.ProductCore
import messaging.repository.MessageRepositoryApi
import ui.element.ViewDefinitionStyle

class UrlLinkAction(
    repo: MessageRepositoryApi,
    context: Context,
    product: ProductCore,
    private val semantics: ScheduleSemantics
) : BaseLinkAction(repo, context, product) {

    override fun getType(): LinkActionType = TYPE

    override fun buildSpec() = ViewDefinitionStyle(BeaconDelegate.urlLink, semantics.urlLinkActionText)

    companion object {
        // One instance shared by every UrlLinkAction.
        private val TYPE = LinkActionType("url_link")
    }

}
