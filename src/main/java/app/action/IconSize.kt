/*
 * Size variants that can be requested when building an action's view.
 */
package app.action

enum class IconSize {
    Icon, Small, Large
}
