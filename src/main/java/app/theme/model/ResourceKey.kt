/*
 * Joins the four parts with underscores; for example, (color, a, b, c) gives color_a_b_c.
 */
package app.theme.model

/**
 * Theme key of an Android resource whose entry name is "type_section_resource_variant";
 * [name] gives that entry name back.
 */
data class ResourceKey(val type: String, val section: String, val resource: String, val variant: String) {
    val name: String get() = "${type}_${section}_${resource}_$variant"
}
