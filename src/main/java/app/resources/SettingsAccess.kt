package app.resources

/**
 * The setting under [key], or the string resource [resId] when it has none.
 */
fun requireString(key: String, resId: Int): String = Settings.requireString(key, resId)
