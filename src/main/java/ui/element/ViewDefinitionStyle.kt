/*
 * Holds a view's icon, label, optional primary colors, and enabled and active flags.
 */
package ui.element

data class ViewDefinitionStyle(
    val icon: Int,
    val label: String,
    val primaryColor: Int? = null,
    val onPrimaryColor: Int? = null,
    val enabled: Boolean = true,
    val active: Boolean = false,
)
