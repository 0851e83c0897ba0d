/*
 * Extends feature.Screen with a survey source and a reset hook.
 */
package app.res.ids

import survey5.WebSurveySource

/**
 * The web surveys module (elvafen.ProxyWebSurveysModule): its path and where its surveys come from.
 */
interface SurveyFeature : feature.Screen {

    val surveyRepository: WebSurveySource

    fun onReset()
}
