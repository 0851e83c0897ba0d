/*
 * Turns an interest action into a view definition. createView checks in order: CannotBeInterested
 * interests and excluded session types get the plain createActionView result, and loading actions
 * get an unstyled factory element. Any other action is styled by buildCard, and its state decides
 * whether the factory also receives the context.
 */
package app.cards

import android.content.Context
import app.action.ActionViewFactory
import app.action.IconSize
import app.icons.ActionIcons
import app.interests.InterestMessages
import app.interests2.InterestStatus
import interests2.InterestActionState
import app.ui.element.createActionView
import com.pritelor.core.model.ObjectTypes
import interest.action.InterestActionModel
import ui.element.ActionElementViewDefinition
import ui.element.ViewDefinitionFactory
import ui.element.ViewDefinitionStyle

open class WelcomeCardPresenter(
        private val context: Context,
        private val config: InterestMessages,
        private val factory: ViewDefinitionFactory = ViewDefinitionFactory.getFactory())
    : ActionViewFactory<InterestActionModel> {

    /**
     * Matched against the type of the interest's object identifier, not the action model's object
     * type that buildCard uses for labels.
     */
    private val excludedTypes = setOf(ObjectTypes.lockedSession.type, ObjectTypes.privateSession.type)

    override fun createView(action: InterestActionModel, actionViewStyle: IconSize): ActionElementViewDefinition {
        if (action.interest.status == InterestStatus.CannotBeInterested) {
            return createActionView(action, actionViewStyle)
        }

        // Excluded object types always get the plain action view
        if (excludedTypes.contains(action.interest.objectIdentifier.objectType.type)) {
            return createActionView(action, actionViewStyle)
        }

        // Checked before buildCard, so a loading action never builds a style or reads the messages
        // config.
        if (action.state == InterestActionState.Loading) {
            return factory.createElement(action, actionViewStyle)
        }

        val displayStyle = buildCard(action)
        // Idle actions get a layout built from the style alone; every remaining state falls
        // through to the context-aware element below.
        if (action.state is InterestActionState.Idle) {
            return factory.createElementWithLayout(action, actionViewStyle, displayStyle)
        }

        return factory.createElementWithContext(context, action, actionViewStyle, displayStyle)
    }

    /**
     * Open so subclasses can restyle the card. Labels are keyed by the model's object type; for
     * example an Interested status yields the enabled remove message with the INTERESTED icon.
     */
    protected open fun buildCard(action: InterestActionModel): ViewDefinitionStyle {
        val entityId = action.model.objectType.type

        if (action.state is InterestActionState.Idle) {
            return ViewDefinitionStyle(icon = ActionIcons.DEFAULT, label = config.messageInterestLoading)
        }

        return when (action.interest.status) {
            InterestStatus.Interested -> ViewDefinitionStyle(icon = ActionIcons.INTERESTED, label = config.messageInterestRemove(entityId), enabled = true)
            InterestStatus.Locked -> ViewDefinitionStyle(icon = ActionIcons.LOCKED, label = config.messageInterestLocked(entityId), enabled = true, active = false)
            else -> ViewDefinitionStyle(icon = ActionIcons.DEFAULT, label = config.messageInterestSave(entityId))
        }
    }

}
