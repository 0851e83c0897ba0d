/*
 * The outcome of a remote survey fetch: either the version, links and surveys, or the Throwable
 * that stopped it.
 */
package app.survey2

import survey2.Survey
import survey2.LinkDto

sealed class RemoteSurveyResult {
    data class Success(val version: String?, val links: List<LinkDto>, val surveys: List<Survey>) : RemoteSurveyResult()
    data class Error(val reason: Throwable) : RemoteSurveyResult()
}
