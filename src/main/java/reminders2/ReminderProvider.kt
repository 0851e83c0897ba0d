/*
 * Supplies the reminder action's type, handler, view factory, factory and executor to the action
 * framework, building each from objects taken from the reminders component. The handler is rebuilt
 * on every getHandlerFactory call, while the view factory, factory and executor are each created
 * once, on first request, and reused for the life of the provider.
 */
package reminders2

import android.content.Context
import app.action.ActionExecutor
import app.action.ActionFactory
import app.action.ActionHandler
import app.action.ActionProvider
import app.action.ActionType
import app.action.ActionViewFactory
import reminders.RemindersComponent
import reminders3.ReminderActionHandler
import reminders3.ReminderActionViewFactory
import app.reminder.action.ReminderAction
import app.reminder.action.ReminderFactory
import app.reminder.ui.ReminderActionUseCase

open class ReminderProvider(
    private val context: Context,
    private val remindersComponent: RemindersComponent
) : ActionProvider<ReminderAction> {

    override fun getType(): ActionType = ReminderType

    /**
     * Each call builds a new handler and asks the component again for a clock, date formatter and
     * push message.
     */
    override fun getHandlerFactory(): ActionHandler<ReminderAction> =
        ReminderActionHandler(remindersComponent.createClock(), remindersComponent.createDateFormatter(), remindersComponent.createPushMessage())

    private val reminderViewFactory by lazy {
        ReminderActionViewFactory(context, remindersComponent.createDateFormatter())
    }

    override fun getModel(): ActionViewFactory<ReminderAction> {
        return reminderViewFactory
    }

    private val reminderFactory by lazy { ReminderFactory(remindersComponent.provideReminderManager()) }

    override fun getFactory(): ActionFactory<ReminderAction> {
        return reminderFactory
    }

    /**
     * The executor asks the component for its own clock, formatter and push message rather than
     * reusing the ones handed to the handler.
     */
    private val reminderExecutor by lazy {
        ReminderActionUseCase(
            remindersComponent.createAnalyticsTracker(),
            remindersComponent.createClock(),
            remindersComponent.createDateFormatter(),
            remindersComponent.createPushMessage()
        )
    }

    override fun getExecutor(): ActionExecutor<ReminderAction> {
        return reminderExecutor
    }
}
