package app.survey.submit

import io.reactivex.Observable as r_2

interface SubmitSurveyUseCase {

    /**
     * surveyId and linkedObjects choose which stored answers are loaded, saved and reported.
     */
    fun submit(submitSurveyDTO: SubmitDTO): r_2<SurveySubmitResult>
}
