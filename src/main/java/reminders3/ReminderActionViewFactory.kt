/*
 * Chooses how a reminder action is drawn from its result state and reminder status. An Error whose
 * reminder has no status goes to the generic createActionView, and Loading uses the factory's
 * plain element. Every other state gets a style built from the status, rendered through the
 * layout-based element when Dismissed and through the context-based one otherwise. ReminderOn and
 * ReminderOff map to enabled, active icons with labels from the semantics. Any other status, null
 * included, maps to a disabled, inactive style.
 */
package reminders3

import android.content.Context
import app.action.ActionViewFactory
import app.action.IconSize
import app.reminder2.ReminderSemantics
import app.reminder3.ReminderStatus
import app.ui.element.createActionView
import reminders.ReminderIcons
import app.reminder.action.ReminderAction
import reminders2.ReminderResult
import ui.element.ActionElementViewDefinition
import ui.element.ViewDefinitionFactory
import ui.element.ViewDefinitionStyle

internal open class ReminderActionViewFactory(
    private val context: Context,
    private val semantics: ReminderSemantics,
    private val factory: ViewDefinitionFactory = ViewDefinitionFactory.getFactory()) : ActionViewFactory<ReminderAction> {

    override fun createView(action: ReminderAction, actionViewStyle: IconSize): ActionElementViewDefinition {
        // An Error with a known status does not return here and is styled like any other state.
        if (action.state is ReminderResult.Error && action.reminder.status == null) {
            return createActionView(action, actionViewStyle)
        }

        if (action.state == ReminderResult.Loading) {
            return factory.createElement(action, actionViewStyle)
        }

        val style = buildReminderStyle(action)
        return if (action.state is ReminderResult.Dismissed) {
            factory.createElementWithLayout(action, actionViewStyle, style)
        } else {
            factory.createElementWithContext(context, action, actionViewStyle, style)
        }
    }

    protected open fun buildReminderStyle(action: ReminderAction): ViewDefinitionStyle {
        return when (action.reminder.status) {
            ReminderStatus.ReminderOn -> ViewDefinitionStyle(
                    icon = ReminderIcons.on,
                    label = semantics.reminderOnText,
                    enabled = true,
                    active = true)
            ReminderStatus.ReminderOff -> ViewDefinitionStyle(
                    icon = ReminderIcons.off,
                    label = semantics.reminderOffText,
                    enabled = true,
                    active = true)
            else -> ViewDefinitionStyle(
                    icon = ReminderIcons.disabled,
                    label = semantics.reminderDisabledText,
                    enabled = false,
                    active = false)

        }
    }
}
