/*
 * Qualified columns for reading key/value rows from data_extensions.
 */
package app.data.schema

object ExtensionColumns {
    val columns = arrayOf(
        "data_extensions.serial_ref",
        "data_extensions.key",
        "data_extensions.value"
    )
}
