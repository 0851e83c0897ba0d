package deeplink

import app.filters.CategoryFilter

/**
 * Survey screen route
 */
interface ParsedRoute {
  /**
   * Page name from the route; null when the uri has no value.
   */
  val page: String?
  val filter: CategoryFilter?
}
