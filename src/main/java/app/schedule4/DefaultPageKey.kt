package app.schedule4

import schedule.PageKey

/**
 * Basic [PageKey] interface implementation.
 */
object DefaultPageKey : PageKey
