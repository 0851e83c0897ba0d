/*
 * Loads the surveys for a link, paired with answers for the given linked objects.
 */
package survey4

import io.reactivex.Observable

interface SurveyLinkLoader {
  fun loadSurveys(surveyLink: SurveyLink, linkedObjects: List<LinkedObject>): Observable<SurveyResult>
}
