package strings

import app.resources.R
import app.resources.Settings

/**
 * The message shown when a login request fails for an unknown reason.
 */
fun loginErrorGenericMessage(): String = Settings.requireString("SEMANTICS_login_error_message", R.string.login_error_message)
