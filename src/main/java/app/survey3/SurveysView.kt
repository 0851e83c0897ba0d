package app.survey3

import navigation.BackHandler
import reactive.DataStream
import survey6.ButtonItem
import surveymodel.LinkedObject
import surveymodel.SurveyAnswer
import survey7.SurveyViewState

/**
 * View contract for the survey screen: streams of loading state, answers, linked objects and the
 * submit button.
 */
interface SurveysView : BackHandler {

    val isLoadingFlow: DataStream<Boolean>
    val answerItemsFlow: DataStream<SurveyAnswer<*>>
    val answersFlow: DataStream<LinkedObject>
    val buttonFlow: DataStream<ButtonItem>

    /**
     * Opens a single survey described by its view state.
     */
    fun openSurvey(surveyItem: SurveyViewState)
}
