/*
 * Groups its members into four sets of icon, title, subtitle and action, one set per screen state,
 * plus two switches: showCategories and openExternally.
 */
package surveys

import android.graphics.drawable.Drawable

/**
 * Texts and icons of the web surveys screen: the tab of open surveys (default), the tab of
 * completed ones (category), the no-surveys state (not logged in) and the error state.
 */
interface WebSurveysProvider {

    /**
     * Only the two tab titles are declared non-null; every other text and icon may be null.
     */
    fun defaultTitle(): String
    fun defaultIcon(): Drawable?
    fun defaultSubtitle(): String?
    fun defaultAction(): String?

    fun showCategories(): Boolean
    /**
     * Its title is non-null like defaultTitle, while its icon, subtitle and action may be null.
     */
    fun categoryTitle(): String
    fun categoryIcon(): Drawable?
    fun categorySubtitle(): String?
    fun categoryAction(): String?

    fun noSurveysIcon(): Drawable?
    fun noSurveysTitle(): String?
    fun noSurveysSubtitle(): String?
    fun noSurveysAction(): String?

    fun errorIcon(): Drawable?
    fun errorTitle(): String?
    fun errorSubtitle(): String?
    fun errorAction(): String?

    /** Whether a chosen survey opens outside the app. */
    fun openExternally(): Boolean
}
