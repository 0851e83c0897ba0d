package app.discover.state2

/**
 * Extension function to create a string from a set using SQL single quote syntax.
 *
 * Example input: `["hello", "world"]`
 * Example output: "'hello','world'"
 */
fun Set<String>.joinQuoted(): String =
    joinToString(",", transform = { "'$it'" })
