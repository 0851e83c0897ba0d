package app.discover.state2

/**
 * Extension function to convert multiline strings into a single line.
 */
fun String.toSingleLine(): String =
    this.trimIndent().replace("\n", " ")
