/*
 * Supplies the action framework with the interests action parts: a view factory, an action factory
 * and an executor. Each is created lazily from the injected InterestsComponent. InterestsType
 * serves as the type and InterestsFilter as the interceptor. The lazy blocks read component only
 * on first access, so it is already set even though it is declared last.
 */
package interests2

import android.content.Context
import app.action.ActionEntry
import app.action.ActionExecutor
import app.action.ActionFactory
import app.action.ActionHandler
import app.action.ActionProvider
import app.action.ActionType
import app.action.ActionViewFactory
import app.cards.WelcomeCardPresenter
import app.interests.InterestActionUseCase
import interest.action.InterestActionModel
import interest.action.InterestActionSource
import interests.InterestsComponent
import interests.InterestsFilter

class InterestsFeature(
    private val context: Context,
    interestsComponent: InterestsComponent,
) : ActionProvider<InterestActionModel> {
    override fun getType(): ActionType = InterestsType
    /**
     * JvmName renames the delegated getters so they do not clash on the JVM with the getModel,
     * getFactory and getExecutor overrides.
     */
    @get:JvmName("lazyModel") private val model: ActionViewFactory<InterestActionModel> by lazy {
        WelcomeCardPresenter(context, component.store)
    }
    /**
     * No handler factory is supplied, so getHandlerFactory returns null.
     */
    private val handlerFactory: ActionHandler<InterestActionModel>? = null
    @get:JvmName("lazyFactory") private val factory: ActionFactory<InterestActionModel> by lazy {
        InterestActionSource(component.interactor)
    }
    @get:JvmName("lazyExecutor") private val executor: ActionExecutor<InterestActionModel> by lazy {
        InterestActionUseCase(component.analytics)
    }
    override fun getModel() = model
    override fun getHandlerFactory() = handlerFactory
    override fun getFactory() = factory
    override fun getExecutor() = executor
    override fun getInterceptor(): ActionEntry = InterestsFilter

    private val component: InterestsComponent = interestsComponent
}
