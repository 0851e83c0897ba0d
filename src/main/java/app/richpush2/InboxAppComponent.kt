/*
 * Supplies the push inbox's empty-state and error-state texts through uiConfig(). Subclasses can
 * override uiConfig() or either text method, because both the classes and their methods are open.
 */
package app.richpush2

import app.component.AppComponent
import app.resources.Settings
import app.resources.StringIds

/**
 * The push inbox screen's app component: the texts of its empty and error states.
 */
open class InboxAppComponent : AppComponent {

    /**
     * Builds a new UiConfig on every call, so texts are never cached and each read looks the
     * values up again.
     */
    open fun uiConfig(): UiConfig = UiConfig()

    open class UiConfig {
        /** Shown while the inbox holds no message. */
        open fun emptyMessage(): String = Settings.requireString("SEMANTICS_rich_push_empty_title", StringIds.rich_push_empty_title)

        /** Shown when the messages could not be loaded. */
        open fun defaultMessage(): String = Settings.requireString("SEMANTICS_rich_push_error_title", StringIds.rich_push_error_title)
    }
}
