/*
 * Supplies the default answers of WebSurveysProvider. Each visible text goes through
 * Settings.requireString with a setting key and a bundled string resource. Every icon, and every
 * subtitle or action not listed, returns null. The class is open, so a subclass can replace single
 * members and keep the rest.
 */
package surveys

import android.graphics.drawable.Drawable
import app.resources.R
import app.resources.Settings

/**
 * The web surveys screen's texts: the open and completed tabs, the state without surveys (signed
 * out) and the error state, each overridable by its SEMANTICS_ setting; no icons; surveys open
 * inside the app.
 */
open class DefaultWebSurveysProvider : WebSurveysProvider {

    override fun defaultTitle(): String = Settings.requireString("SEMANTICS_web_surveys_open_title", R.string.web_surveys_open_title)
    override fun defaultIcon(): Drawable? = null
    /**
     * The open tab has only a title: no subtitle or action.
     */
    override fun defaultSubtitle(): String? = null
    override fun defaultAction(): String? = null

    /**
     * Always true here, so the texts of the completed tab below are in use in this default.
     */
    override fun showCategories(): Boolean = true
    override fun categoryTitle(): String = Settings.requireString("SEMANTICS_web_surveys_completed_title", R.string.web_surveys_completed_title)
    override fun categoryIcon(): Drawable? = null
    override fun categorySubtitle(): String? = null
    /**
     * The completed tab, like the open one, has only a title.
     */
    override fun categoryAction(): String? = null

    override fun noSurveysIcon(): Drawable? = null
    /**
     * The empty state has a title and a subtitle, but no icon or action.
     */
    override fun noSurveysTitle(): String? = Settings.requireString("SEMANTICS_web_surveys_empty_title", R.string.web_surveys_empty_title)
    override fun noSurveysSubtitle(): String? = Settings.requireString("SEMANTICS_web_surveys_empty_subtitle", R.string.web_surveys_empty_subtitle)
    override fun noSurveysAction(): String? = null

    override fun errorIcon(): Drawable? = null
    /**
     * The error state shows a title alone; its subtitle and action stay null.
     */
    override fun errorTitle(): String? = Settings.requireString("SEMANTICS_web_surveys_error_title", R.string.web_surveys_error_title)
    override fun errorSubtitle(): String? = null
    override fun errorAction(): String? = null

    override fun openExternally(): Boolean = false
}
