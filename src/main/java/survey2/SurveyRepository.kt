package survey2

import io.reactivex.Flowable as h_2

/**
 * Fetching takes a link describing what the surveys belong to; getSurveys takes no arguments.
 */
interface SurveyRepository {
    fun fetchSurveys(link: SurveyLink): h_2<SurveyResult>
    fun getSurveys(): h_2<SurveyResult>
}
