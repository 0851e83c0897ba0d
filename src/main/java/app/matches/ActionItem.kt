/*
 * Holds the text, icon, drawable, click listener and state for one action item, and picks which
 * item to show. ActionItem is a sealed class whose subclasses each fix one set of constructor
 * values, and only the nested builder chooses among them. The builder reads the attendee sync
 * state when build() runs and the add-tags config once when it is constructed, then combines them
 * with the selected and disabled flags. Callers set the flags and the click listener first and
 * call build() last.
 */
package app.matches

import analytics.Nav
import android.view.View
import app.sync.AttendeeSyncManager
import app.util.ActionRouter
import com.pritelor.core.model.ProductCore
import recommendation.AccessibilityStrings
import recommendation.app.RecommendationsComponent
import recommendations2.Drawables
import recommendations2.Icons

/**
 * Any argument a subclass leaves out keeps its default: the primary action drawable, the default
 * icon, a null title, description and listener, and a count of 0.
 */
sealed class ActionItem(
    val kind: Int = Drawables.action_primary,
    val title: String? = null,
    val description: String? = null,
    val iconRes: Int = Icons.icon_default,
    val clickListener: View.OnClickListener? = null,
    val count: Int = 0
) {
    /** The empty view state that shows this item (0: texts, icon and button; 1: loading). */
    val state: Int get() = count

    val buttonText: String? get() = title


    /**
     * The add-tags flag is read from the recommendations config once, here, so a later config
     * change only affects builders created after it.
     */
    class ActionItemBuilder(private val semantics: AccessibilityStrings) {
        private val config = ProductCore.getInstance().getComponent(RecommendationsComponent::class.java).createConfig()
        private var showAddTags = config.isShowAddTagsButton()
        private var isDisabled: Boolean = false
        private var isSelected: Boolean = false
        private var attendeeApi: AttendeeSyncManager = AttendeeSyncManager.getInstance()
        private var onClick: View.OnClickListener? = null

        fun withAttendeeApi(attendeeApi: AttendeeSyncManager): ActionItemBuilder {
            this.attendeeApi = attendeeApi
            return this
        }

        fun withDisabled(disabled: Boolean): ActionItemBuilder {
            this.isDisabled = disabled
            return this
        }

        fun withSelected(selected: Boolean): ActionItemBuilder {
            this.isSelected = selected
            return this
        }

        fun withOnClick(onClick: View.OnClickListener) =
            apply { this.onClick = onClick }

        /**
         * Sync checks come before the flag checks, so without a sync token the result is always
         * ListenerActionItem, even if the item is selected or disabled.
         */
        fun build() =
            if (!attendeeApi.hasSyncToken()) {
                ListenerActionItem(semantics, onClick)
            } else if (attendeeApi.requiresLoginSync()) {
                ListenerActionItemB(semantics, onClick)
            } else {
                // The branches are tried in order, so the first match wins. For example, selected,
                // disabled, not opted out, add-tags hidden and logged out gives EmptyActionItem.
                // The same case but logged in gives ProfileActionItem. An unselected item with
                // add-tags shown falls to DefaultActionItem with a null listener.
                when {
                    isSelected && !isDisabled -> SimpleActionItem(semantics)
                    isSelected && attendeeApi.isAttendeeOptedOut -> SettingsActionItem(semantics, ::navigateToSettings)
                    !showAddTags && (!isSelected || attendeeApi.hasLoggedIn()) -> ProfileActionItem(semantics)
                    isSelected && !attendeeApi.hasLoggedIn() -> EmptyActionItem()
                    else -> DefaultActionItem(semantics, if (isSelected) onClick else null)
                }
            }

        /**
         * This is passed as a View.OnClickListener through a function reference, which is why it
         * takes the unused view.
         */
        private fun navigateToSettings(@Suppress("UNUSED_PARAMETER") v: View) {
            ActionRouter.routeDefault(Nav("/settings"))
        }
    }

    /**
     * A count of 1 makes state report 1. Every other subclass keeps count 0.
     */
    class EmptyActionItem : ActionItem(count = 1)

    class ProfileActionItem(semantics: AccessibilityStrings) : ActionItem(
        Drawables.action_secondary,
        semantics.title,
        semantics.defaultDescription,
        Icons.icon_default
    )

    class SimpleActionItem(semantics: AccessibilityStrings) : ActionItem(title = semantics.title, description = semantics.selectedDescription)

    class ListenerActionItem(semantics: AccessibilityStrings, l: View.OnClickListener?) : ActionItem(
        title = semantics.title,
        description = semantics.loggedOutDescription,
        clickListener = l
    )

    class ListenerActionItemB(semantics: AccessibilityStrings, l: View.OnClickListener?) : ActionItem(
        Drawables.action_login,
        semantics.title,
        semantics.loginRequiredDescription,
        Icons.icon_login,
        l
    )

    class DefaultActionItem(semantics: AccessibilityStrings, l: View.OnClickListener?) : ActionItem(
        Drawables.action_secondary,
        semantics.title,
        semantics.defaultDescription,
        Icons.icon_action,
        l
    )

    class SettingsActionItem(semantics: AccessibilityStrings, l: View.OnClickListener?) : ActionItem(
        title = semantics.title,
        description = semantics.optedOutDescription,
        clickListener = l,
        iconRes = Icons.icon_settings,
    )
}
