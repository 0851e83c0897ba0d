/*
 * Supplies the parts of the registration action type to the action framework: a view factory, a
 * source backed by the registration repository, a use case with analytics and sync, a take-over
 * handler and the DefaultRegistrationType entry. The view factory, use case and source are each
 * built lazily on first use from the injected RegistrationComponent. The same instance is then
 * returned on every later call. The handler is the exception: it is built anew on each call.
 */
package app.registration2

import android.content.Context
import app.action.ActionEntry
import app.action.ActionExecutor
import app.action.ActionFactory
import app.action.ActionHandler
import app.action.ActionProvider
import app.action.ActionType
import app.action.ActionViewFactory
import app.registration.RegistrationComponent
import app.registration3.RegistrationActionUseCase
import registration.action.RegistrationActionModel
import registration.action.RegistrationActionSource
import registration.takeover.RegistrationActionViewFactory
import registration.takeover.LoginTakeOver
import registration.takeover.RegistrationActionTakeOverRender as RegistrationTakeOverRender

open class RegistrationFeature(
        private val context: Context,
        private val registrationComponent: RegistrationComponent) : ActionProvider<RegistrationActionModel> {

    override fun getType(): ActionType = RegistrationKey

    /**
     * createAnalytics is called separately here and for the use case, so each lazy value gets its
     * own result of that call.
     */
    private val manager by lazy {
        RegistrationActionViewFactory(context, registrationComponent.createAnalytics())
    }

    private val interactor by lazy {
        RegistrationActionUseCase(registrationComponent.createAnalytics(), registrationComponent.createSyncManager())
    }

    private val repository by lazy {
        RegistrationActionSource(registrationComponent.getRegistrationRepositoryInstance())
    }

    /**
     * Each call builds a fresh LoginTakeOver and passes it the component's time provider and sync
     * coordinator.
     */
    override fun getHandlerFactory(): ActionHandler<RegistrationActionModel> =
            RegistrationTakeOverRender(
                    LoginTakeOver(),
                    registrationComponent.createTimeProvider(),
                    registrationComponent.syncCoordinator)

    override fun getModel(): ActionViewFactory<RegistrationActionModel> = manager

    override fun getFactory(): ActionFactory<RegistrationActionModel> = repository

    override fun getExecutor(): ActionExecutor<RegistrationActionModel> = interactor

    override fun getInterceptor(): ActionEntry? = DefaultRegistrationType
}
