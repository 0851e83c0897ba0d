package app.survey3

import app.base.BackHandler
import io.reactivex.Observable as DataStream
import survey6.ButtonItem
import survey6.LinkedObjectViewModel as LinkedObject
import survey6.SurveyAnswer
import survey7.SurveyViewState

/**
 * View contract for the survey screen: streams of loading state, answers, linked objects and the
 * submit button.
 */
interface SurveysView : BackHandler {

    val loginIntents: DataStream<Boolean>
    fun answerItemsFlow(): DataStream<SurveyAnswer<*>>
    val loadIntents: DataStream<LinkedObject>
    fun submitIntents(): DataStream<ButtonItem>

    /**
     * Opens a single survey described by its view state.
     */
    fun render(viewState: SurveyViewState)
}
