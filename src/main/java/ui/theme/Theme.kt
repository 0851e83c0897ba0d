/*
 * Values that themers read from a theme; a null statusBarColor makes StatusBarThemer leave the
 * status bar unchanged.
 */
package ui.theme

import android.graphics.drawable.Drawable

abstract class Theme {
    abstract fun backgroundDrawable(): Drawable?
    abstract fun titleColor(): Int
    abstract fun fontRes(): Int
    abstract fun statusBarColor(): Int?
    abstract fun themeRes(): Int
}
