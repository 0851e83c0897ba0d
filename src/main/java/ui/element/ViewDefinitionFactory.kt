/*
 * Declares three ways to create an ActionElementViewDefinition from an action and an icon size.
 * Its companion holds one shared factory that must be set before it is read.
 */
package ui.element

import android.content.Context
import app.action.Action
import app.action.IconSize

interface ViewDefinitionFactory {
    fun createElementWithContext(context: Context, action: Action, style: IconSize, viewStyle: ViewDefinitionStyle): ActionElementViewDefinition
    fun createElementWithLayout(action: Action, style: IconSize, viewStyle: ViewDefinitionStyle): ActionElementViewDefinition
    fun createElement(action: Action, style: IconSize): ActionElementViewDefinition
    companion object {
        private lateinit var factory: ViewDefinitionFactory
        /**
         * Calling this before setFactory throws UninitializedPropertyAccessException, because
         * factory is lateinit.
         */
        fun getFactory(): ViewDefinitionFactory = factory
        fun setFactory(factory: ViewDefinitionFactory) {
            Companion.factory = factory
        }
    }
}
