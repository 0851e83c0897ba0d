/*
 * As a data class, keys with equal parts are equal map keys; for example, (a, b, c, d) prints as
 * a.b.c.d.
 */
package app.theme.model

/**
 * Key of one theme value: feature, item id, item type and property, as the theme service
 * returns them. Its string form joins the four parts with dots (the stored preference key).
 */
data class ThemeKey(val feature: String, val id: String, val type: String, val property: String) {
    override fun toString() = "$feature.$id.$type.$property"
}
