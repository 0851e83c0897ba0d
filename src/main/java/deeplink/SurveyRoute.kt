package deeplink

import app.filters.CategoryFilter

/**
 * Survey ParsedRoute
 */
open class SurveyRoute(override val page: String?, override val filter: CategoryFilter?) : ParsedRoute
