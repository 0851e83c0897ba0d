/*
 * Reads page and category_ids from a survey deep link into a SurveyRoute with a CategoryFilter.
 */
package deeplink

import android.net.Uri
import app.filters.CategoryFilter

/**
 * Default implementation of [SurveyNavParser]
 */
class DefaultSurveyNavParser : SurveyNavParser {
  override fun parse(uri: Uri): ParsedRoute {
    val page = uri.getQueryParameter("page")
    val categoryIds = uri.getQueryParameter("category_ids")?.split(",")?.map { it.trim() }
    val categoryIdQuery = buildCategoryQuery(categoryIds)
    return SurveyRoute(page, CategoryFilter(categoryIdQuery, categoryIds))
  }

  /**
   * Rebuilds the query from the trimmed ids, so " a, b" becomes category_ids=a,b. When there are
   * no ids the result is an empty string.
   */
  private fun buildCategoryQuery(categoryIds: List<String>?) = categoryIds?.let { "category_ids=${it.joinToString(",")}" }.orEmpty()

  companion object
}
