/*
 * Entry point for submitting a survey, with outcomes reported as a stream of results.
 */
package app.survey.submit

import io.reactivex.Observable

interface SubmitSurveyUseCase {

    fun submit(submitSurveyDTO: SubmitDTO): Observable<SurveySubmitResult>
}
