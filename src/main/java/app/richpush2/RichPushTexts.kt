/*
 * Supplies the four title texts of PushConfig and leaves the rest to subclasses. Each getter runs
 * again on every read and passes a settings key plus the matching string resource to
 * Settings.requireString. Nothing is cached here.
 */
package app.richpush2

import android.content.Context
import app.resources.Settings
import app.resources.StringIds
import com.selbero.azimov.Controller

/**
 * The default context is taken from Controller once, when the object is built.
 */
abstract class RichPushTexts(
    private val context: Context = Controller.getContext()
) : PushConfig {

    override val emptyTitle: String
        get() = Settings.requireString(
            "SEMANTICS_rich_push_empty_title",
            context.getString(StringIds.rich_push_empty_title)
        )

    override val detailErrorTitle: String
        get() = Settings.requireString(
            "SEMANTICS_rich_push_detail_error_title",
            context.getString(StringIds.rich_push_detail_error_title)
        )

    override val errorTitle: String
        get() = Settings.requireString(
            "SEMANTICS_rich_push_error_title",
            context.getString(StringIds.rich_push_error_title)
        )

    override val detailErrorSubtitle: String
        get() = Settings.requireString(
            "SEMANTICS_rich_push_detail_error_subtitle",
            context.getString(StringIds.rich_push_detail_error_subtitle)
        )

}
