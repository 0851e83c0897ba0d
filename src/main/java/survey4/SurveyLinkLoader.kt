package survey4

import io.reactivex.Observable as r_2

/**
 * Loads the surveys for a link, attaching answers for the given linked objects.
 */
interface SurveyLinkLoader {
  fun loadSurveys(surveyLink: SurveyLink, linkedObjects: List<LinkedObject>): r_2<SurveyResult>
}
