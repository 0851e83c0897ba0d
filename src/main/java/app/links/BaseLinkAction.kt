/*
 * Shared base for link actions: each subclass supplies a type and a view spec, and this class
 * turns them into the parts of an ActionProvider. getModel builds a new view factory from
 * buildSpec on every call. The factory is created once, on first use, and the analytics handler is
 * created once, at construction, from the product's event tracker.
 */
package app.links

import android.content.Context
import app.action.ActionExecutor
import app.action.ActionFactory
import app.action.ActionHandler
import app.action.ActionProvider
import app.action.ActionViewFactory
import action.ToggleOpeningUseCase
import app.actions.ActionViewProvider
import app.actions.AnalyticsActionHandler
import app.analytics.EventTracker
import app.session2.ScreenView as AnalyticsComponent
import app.extensions.get
import com.pritelor.core.model.ProductCore
import linkaction2.LinkActionModel
import linkaction2.LinkActionProvider
import messaging.repository.MessageRepositoryApi
import ui.element.ViewDefinitionStyle

abstract class BaseLinkAction(
    repo: MessageRepositoryApi,
    private val context: Context,
    private val product: ProductCore
) : ActionProvider<LinkActionModel> {

    abstract override fun getType(): LinkActionType

    /**
     * Deferred until the first getFactory call, so the overridden getType is not run while the
     * base class is still being constructed.
     */
    private val lazyViewModel = lazy { LinkActionProvider(getType(), repo) }

    private val analyticsTracker: ActionHandler<LinkActionModel>

    init {
        val eventTracker: EventTracker = product[AnalyticsComponent::class].eventTracker
        analyticsTracker = AnalyticsActionHandler(eventTracker)

    }

    protected abstract fun buildSpec(): ViewDefinitionStyle

    override fun getModel(): ActionViewFactory<LinkActionModel> = ActionViewProvider(context, buildSpec())

    override fun getHandlerFactory() = analyticsTracker

    override fun getFactory(): ActionFactory<LinkActionModel> = lazyViewModel.value

    override fun getExecutor(): ActionExecutor<LinkActionModel> = ToggleOpeningUseCase()
}
