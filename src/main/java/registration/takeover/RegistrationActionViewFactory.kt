/*
 * Chooses how a registration action button is drawn. createView falls back to createActionView for
 * errors with no status, for CannotRegister, and for private or locked sessions. Idle gets the
 * factory's plain element. Every other state gets a ViewDefinitionStyle from createViewModel, with
 * Cancelled using a layout-based element and the rest a context-based one. createViewModel maps
 * Cancelled and each RegistrationStatus to an ActionStyle and a text from RegistrationMessages.
 */
package registration.takeover

import android.content.Context
import app.action.ActionViewFactory
import app.action.IconSize
import actions.view.DefaultDimens
import app.actions.ActionComponent
import app.component.AppComponent
import app.extensions.getAppComponent2
import app.registration2.RegistrationState
import app.registration3.RegistrationMessages
import app.style.ActionStyle
import app.ui.element.createActionView
import com.pritelor.core.model.ObjectTypes
import com.pritelor.core.model.ProductCore
import registration.action.RegistrationActionModel
import registration2.RegistrationStatus
import ui.element.ActionElementViewDefinition
import ui.element.DimensionProvider
import ui.element.ViewDefinitionFactory
import ui.element.ViewDefinitionStyle

open class RegistrationActionViewFactory(
    private val context: Context,
    private val config: RegistrationMessages,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.getFactory()
) : ActionViewFactory<RegistrationActionModel> {

    /**
     * Set once in init and read only when styling the WaitListed status.
     */
    private val resolver: DimensionProvider

    /**
     * Object types that always get the generic action view, whatever their state.
     */
    private val skipTypes = setOf(ObjectTypes.privateSession, ObjectTypes.lockedSession)

    init {
        resolver = DefaultDimens()
    }

    override fun createView(action: RegistrationActionModel, actionViewStyle: IconSize): ActionElementViewDefinition {

        // These early returns run before the Idle test, so an Idle action on a locked session
        // still gets createActionView.
        if (action.state is RegistrationState.Error) {
            val status = action.registration.status
            if (status == null) {
                return createActionView(action, actionViewStyle)
            }
        }

        if (action.registration.status == RegistrationStatus.CannotRegister) {
            return createActionView(action, actionViewStyle)
        }

        if (skipTypes.contains(action.registration.objectIdentifier.objectType)) {
            return createActionView(action, actionViewStyle)
        }

        if (action.state == RegistrationState.Idle) {
            return factory.createElement(action, actionViewStyle)
        }

        val definitionStyle = createViewModel(action)
        // Cancelled builds its element without the context; all other states pass it.
        return if (action.state is RegistrationState.Cancelled) {
            factory.createElementWithLayout(action, actionViewStyle, definitionStyle)
        } else {
            factory.createElementWithContext(context, action, actionViewStyle, definitionStyle)
        }
    }

    protected open fun createViewModel(action: RegistrationActionModel): ViewDefinitionStyle {

        // Cancelled takes precedence over the registration status.
        if (action.state is RegistrationState.Cancelled) {
            return ViewDefinitionStyle(ActionStyle.DEFAULT, config.mandatoryMessage())
        }

        val status = action.registration.status

        return when (status) {
            RegistrationStatus.Registered -> {
                ViewDefinitionStyle(ActionStyle.REGISTERED, config.waitListedMessage(), active = true)
            }
            RegistrationStatus.WaitListAvailable -> {
                ViewDefinitionStyle(ActionStyle.WAIT_LIST_AVAILABLE, config.addSuccessMessage())
            }
            RegistrationStatus.WaitListed -> {
                // Only WaitListed passes a corner radius, resolved from the context on each call.
                val cornerRadius = resolver.getCornerRadius(context)
                ViewDefinitionStyle(ActionStyle.WAIT_LISTED, config.failureMessage(), cornerRadius, active = true)
            }
            RegistrationStatus.Mandatory -> {
                ViewDefinitionStyle(ActionStyle.MANDATORY, config.dropSwapSuccessMessage(), enabled = false)
            }
            else -> {
                ViewDefinitionStyle(ActionStyle.DEFAULT, config.loadingMessage())
            }
        }
    }
}
