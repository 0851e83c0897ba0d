/*
 * Contract for the survey screen: input streams for login, answers, loads and submits, plus render
 * for whole view states and back handling.
 */
package app.survey3

import app.base.BackHandler
import io.reactivex.Observable
import survey6.ButtonItem
import survey6.LinkedObjectViewModel
import survey6.SurveyAnswer
import survey7.SurveyViewState

interface SurveysView : BackHandler {

    val loginIntents: Observable<Boolean>
    fun answerItemsFlow(): Observable<SurveyAnswer<*>>
    val loadIntents: Observable<LinkedObjectViewModel>
    fun submitIntents(): Observable<ButtonItem>

    fun render(viewState: SurveyViewState)
}
